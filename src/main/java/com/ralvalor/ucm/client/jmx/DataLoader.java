/*
 * Package-level pass-throughs to StaticValue, which ClientInit and UcmMessage use to change or
 * read the shared configuration store; each write or delete therefore also notifies the operator
 * callback when one is set.
 */
package com.ralvalor.ucm.client.jmx;

import java.util.Map;

public class DataLoader {

    protected static void setStaticValue (String key , String value) {
        StaticValue.setData(key, value); 
    }

    protected static void putAll(Map<String, Object> map){
        StaticValue.putAllData(map);
    }
    
    protected static void initData(Map<String, Object> map){
        StaticValue.initData(map);
    }
    
    protected static Map<String, Object> getAllData(){
        return StaticValue.getAllData();
    }
    
    protected static void delData(String key){
        StaticValue.delKey(key);
    }
    
    protected static void delAllData(){
    	StaticValue.delAll();
    }
}
