/*
 * A HashMap whose String keys are lowercased on put, get, containsKey and remove, so put("Name")
 * and then get("NAME") find the same entry.
 */
package com.DB.android.wifi.CellicaDatabase;

import java.util.HashMap;

public class FormHashMap extends HashMap<String,Object>
{
    private static final long serialVersionUID = 1L;

    public boolean containsKey(String key)
    {
	return super.containsKey(key.toLowerCase());
    }
    
    public Object remove(String key)
    {
    	return super.remove(key.toLowerCase());
    }

    @Override
    public Object put(String key, Object obj)
    {
        return super.put(key.toLowerCase(), obj);
    }
    
    public Object get(String key)
    {
	return super.get(key.toLowerCase());
    }
}
