package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Named application setting kept in the database. The name is the primary key, so AppPropertyDao
 * looks a property up with queryForId(name) and parses the text value into the type it needs.
 */
@DatabaseTable(tableName = "app_property")
public class AppProperty extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String name;

    @DatabaseField
    private String value;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    public AppProperty() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }
}
