package com.branevex.db.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model class whose table holds the user's own data, so that a backup (AppDataV2) writes
 * its rows and a restore reads them back. Kept at run time because the backup looks for it by
 * reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BackedUp {
}
