package com.branevex.db.model;

import java.io.Serializable;

/**
 * Common supertype of the persisted model classes. It carries no columns of its own, so each
 * subclass maps only the fields it declares.
 */
public abstract class BaseObject implements Serializable {
}
