/*
 * Generic ORMLite DAO base that marks changed rows for sync and carries a view-filter switch for
 * its statement executor. Plain update and createOrUpdate first call the entity's
 * setSynced(false), found by reflection, so getUnsynced can later pick those rows up. Subclasses
 * turn this marking off by overriding isSyncSupported. It also adds substring and id-list query
 * helpers.
 */
package com.branevex.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

public class BraneVexDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

    public static final String SYNCED_FIELD_NAME = "synced";
    /**
     * Looked up by reflection with one boolean parameter; entities lacking it are written without
     * being marked.
     */
    public static final String SYNCED_SETTER_NAME = "setSynced";

    private static final String TAG = "BraneVexDaoImpl";

    /**
     * Pattern that subclasses' getMax uses to parse the text a raw max() query returns.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    /**
     * Whether reads hide rows of hidden accounts and labels; DAOs with their own statement
     * executor pass it on to it.
     */
    protected boolean applyViewFilter;

    public BraneVexDaoImpl(ConnectionSource connectionSource,
            DatabaseTableConfig<T> tableConfig, boolean applyViewFilter)
            throws SQLException {
        super(connectionSource, tableConfig);
        this.applyViewFilter = applyViewFilter;
    }
    
    public BraneVexDaoImpl(ConnectionSource connectionSource, Class<T> clazz, boolean applyViewFilter) throws SQLException {
        super(connectionSource, clazz);
        this.applyViewFilter = applyViewFilter;
    }
    
    public BraneVexDaoImpl(Class<T> clazz) throws SQLException {
        super(clazz);
    }


    public BraneVexDaoImpl(ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
        this(connectionSource, clazz, false);
    }
    
    public BraneVexDaoImpl(ConnectionSource connectionSource,DatabaseTableConfig<T> tableConfig) throws SQLException {
        this(connectionSource, tableConfig, false);

    }


    
	@Override
    public void initialize() throws SQLException {     
        super.initialize();      
    }
	
	/**
	 * Returns true only when the value changed. It is passed on only to a BraneVexStatementExecutor,
	 * which reads it the next time it prepares a query.
	 */
	public boolean setApplyViewFilter(boolean applyViewFilter){
		if(applyViewFilter != this.applyViewFilter){
			this.applyViewFilter = applyViewFilter;
			if(this.statementExecutor instanceof BraneVexStatementExecutor){
				BraneVexStatementExecutor obj = (BraneVexStatementExecutor)statementExecutor;
				obj.setApplyViewFilter(this.applyViewFilter);
			}
			return true;
		}
		return false;
	}

    public List<T> getUnsynced() throws SQLException {
    	return queryForEq(SYNCED_FIELD_NAME, false);
    }
    
	/**
	 * No ordering is set, so pages follow the database's row order: offset 100 with limit 50 skips
	 * 100 unsynced rows and returns at most 50.
	 */
	public List<T> getUnsynced(long offset,long limit) throws SQLException {
		return queryBuilder()
        .offset(offset)
        .limit(limit)
        .where()
        .eq(SYNCED_FIELD_NAME, false)
        .query();
	}
	
    public boolean isSyncSupported(){
    	return true;
    }
       
	@Override
	public int update(T data) throws SQLException {
		return update(data, true);
	}
	
    /**
     * Marks the entity unsynced only if setSyncedFlag is true and sync is supported; lookup or
     * call failures are swallowed so the write still happens.
     */
    public int update(T data  , boolean setSyncedFlag ) throws SQLException {
    	if( setSyncedFlag && isSyncSupported() ) {
        	try {
        		Method m = data.getClass().getMethod(SYNCED_SETTER_NAME, boolean.class);
                if(m != null){
                	m.invoke(data, false);
                }
    		} catch (Exception e) {
    			//field not found, ignore
    		} 
    	}
    	
		return super.update(data);
		
	}
    
    @Override
    public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
    	return createOrUpdate(data, true);
    }
    
    /**
     * Marks the entity unsynced like update, then creates it when the id is null or not yet
     * stored, and updates it otherwise. A null data throws inside the swallowed try and reaches
     * the null check, returning a status with nothing done.
     */
    public CreateOrUpdateStatus createOrUpdate(T data ,boolean setSyncedFlag) throws SQLException {
    	if( setSyncedFlag && isSyncSupported() ) {
    		try {
        		Method m = data.getClass().getMethod(SYNCED_SETTER_NAME, boolean.class);
                if(m != null){
                	m.invoke(data, false);
                }
    		} catch (Exception e) {
    			//field not found, ignore
    		} 
    	}
    	
    	
		if (data == null) {
			return new CreateOrUpdateStatus(false, false, 0);
		} else {
			ID id = extractId(data);
			if ((id == null) || !idExists(id)) {
				// if the id is null or it doesn't exist then do the create
				int numRows = create(data);
				return new CreateOrUpdateStatus(true, false, numRows);
			} else {
				// Calls super.update, not this.update, so a false setSyncedFlag is not overridden
				// by update's default of true.
				int numRows = super.update(data);
				return new CreateOrUpdateStatus(false, true, numRows);
			}
		}
	}
    
    /**
     * Wraps the value in % wildcards to match anywhere: "ab" becomes "%ab%", and a null value
     * becomes the text "%null%".
     */
    public List<T> queryForLike(String field , Object value) throws SQLException{
    	String val = "%"+value+"%";
    	return queryBuilder().where().like(field , val).query();
    }
    
    public List<T> queryForIdIn(List<ID> ids)  throws SQLException {
    	// Takes the id column name from the table info, so callers need not know it.
    	return queryBuilder().where().in(tableInfo.getIdField().getColumnName(), ids).query(); 
    }
}
