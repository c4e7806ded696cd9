/*
 * Reply holding a list of ResponseResult entries, read through getResults.
 */
package cn.jalterex.cloudconnect.contacts.bean;

import java.util.List;

public class ResponseData {

    private List<ResponseResult> results;

    public List<ResponseResult> getResults() {
        return results;
    }
}
