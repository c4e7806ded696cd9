/*
 * Entity holding one server address, which VPNServerRecordDao stores as the primary key of its
 * table; the no-argument constructor leaves it null.
 */
package cn.jalterex.cloudconnect.database.entity;

public class VPNServerRecord {
    private String server;

    public VPNServerRecord(String server){
        this.server = server;
    }

    public VPNServerRecord() {
    }


    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
