package com.branevex.cache;

/**
 * Map whose get returns defaultValue instead of null. DataCache changes defaultValue after
 * loading.
 */
public final class DefaultValueMap<V> extends CaseInsensitiveMap<V>{
	V defaultValue;
	
	public DefaultValueMap(V defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Gets the object with the key. If no object is set for the key,
	 * return the default value
	 * @param key Key whose value needs to be found
	 * @return the stored value or the default value if there is none set
	 */
	@Override
	public final V get(Object key) {
		V value;
		value = super.get(key);
		// A key stored with a null value is indistinguishable from a missing key; both give
		// defaultValue.
		return value == null? defaultValue: value;
	}
	
	
}
