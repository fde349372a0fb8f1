/*
 * Holds a broadcast action name and its ordered key/value extras, and renders them through
 * toString as one JSON-like fragment with no outer braces.
 */
package com.drametix.api.keymap;

import java.util.ArrayList;
import java.util.List;

public class BroadcastKeyUpEntity {
	

    private String actionName = null;
    private List<UpParam> upParams = new ArrayList<UpParam>();
    
    public BroadcastKeyUpEntity() {}

    public String getActionName(){
        return actionName;
    }
    
   
    public void setActionName(String ActionName){
    	this.actionName = ActionName;
    }
    
    public List<UpParam> getUpParams(){
        return upParams;
    }
    
    /**
     * Each call appends a new pair, so a repeated key is kept twice, in the order added.
     */
    public void addUpParams(String UpKey,String UpValue) {
    	UpParam tmpUpParam = new UpParam();
    	tmpUpParam.upKey = UpKey;
    	tmpUpParam.upValue = UpValue;
        this.upParams.add(tmpUpParam);
    }
    
    /**
     * With action "A" and one pair k=v, this gives "BroadcastKeyUpAction":"A","Params":["k":"v"].
     */
    public String toString(){
    	StringBuilder tmpJson = new StringBuilder();
    	tmpJson.append("\"BroadcastKeyUpAction\":\"" + actionName + "\"");
    	// Params is left out entirely when no pair was added.
    	if(upParams.size()>0){
    		tmpJson.append(",\"Params\":[");
    		for(int i=0;i<upParams.size();i++){
    			if(i>0)tmpJson.append(",");
    			tmpJson.append("\"" + upParams.get(i).upKey+ "\":\""+ upParams.get(i).upValue + "\"");
    		}
    		tmpJson.append("]");
    	}
    	return tmpJson.toString();
    }

    public class UpParam {
    	public String upKey ;
    	public String upValue;
    }
}
