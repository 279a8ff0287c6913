/*
 * Plain mutable holder for an agent request: its own id, the agentID it belongs to, and reraID and
 * poBox text; ids read 0 and strings null until set.
 */
package com.telrifen.realestate.models;

public class AgentRequest {

    private long id;
    private String reraID;
    private String poBox;
    private long agentID;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReraID() {
        return reraID;
    }

    public void setReraID(String reraID) {
        this.reraID = reraID;
    }

    public String getPoBox() {
        return poBox;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public long getAgentID() {
        return agentID;
    }

    public void setAgentID(long agentID) {
        this.agentID = agentID;
    }
}
