/*
 * Holds Wi-Fi scan limits (a result cap, a timeout in milliseconds and a list of access-point
 * filters) with chaining setters. copy and clone give a new object whose filter list is a fresh
 * ArrayList holding the same filter elements, and equals and hashCode compare all three settings.
 */
package com.ralsalor.wifi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents Wi-Fi scan settings
 */
public class ScanSettings implements Cloneable 
{
	/**
	 * Defaults are 15 results and 10000 ms, that is 10 seconds; the setters store any int without
	 * range checks.
	 */
	private int maxResults = 15;
	private int timeoutMillis = 10000;
    private List<AccessPointFilter> filters = new ArrayList<AccessPointFilter>();

    @Override
    public Object clone() {
      return copy();
    }
    
	public int getMaxResults() {
		return maxResults;
	}
	public ScanSettings setMaxResults(int maxResults) {
		this.maxResults = maxResults;
		return this;
	}
    public ScanSettings setTimeoutMillis(int timeoutMillis) {
      this.timeoutMillis = timeoutMillis;
      return this;
    }
    public ScanSettings setFilters(List<AccessPointFilter> filters) {
        // A null argument becomes an empty list, so getFilters never returns null; a non-null list
        // is stored as given, so the caller's later changes to it show up here.
        this.filters = filters == null ? new ArrayList<AccessPointFilter>() : filters;
        return this;
    }
    public List<AccessPointFilter> getFilters() {
        return filters;
    }

    public int getTimeoutMillis() {
      return timeoutMillis;
    }
    public ScanSettings copy() {
      return new ScanSettings().setMaxResults(getMaxResults()).setTimeoutMillis(getTimeoutMillis()).setFilters(new ArrayList<AccessPointFilter>(getFilters()));
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Every setter changes a hashed field, so altering settings while the object is a key in a
        // hash map or set leaves it in the wrong bucket.
        result = prime * result + ((filters == null) ? 0 : filters.hashCode());
        result = prime * result + timeoutMillis;
        result = prime * result + maxResults;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ScanSettings other = (ScanSettings) obj;
        if (filters == null) {
            if (other.filters != null)
                return false;
        } else if (!filters.equals(other.filters))
            return false;
        if (timeoutMillis != other.timeoutMillis)
          return false;
        if (maxResults != other.maxResults)
            return false;
        return true;
    }
}
