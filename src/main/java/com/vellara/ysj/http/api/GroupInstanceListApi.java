/*
 * Describes a paged, sortable request for the instances in one group, and the shape of its reply.
 * The caller chains setters on one object, and the request library builds the request from that
 * object's private fields. Bean then receives the total count and the rows of the current page.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceData;

import java.util.List;

/**
 *  description : 分组实例列表
 */
public final class GroupInstanceListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/list";
    }

    public GroupInstanceListApi setGroupId(Integer groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Integer rather than int, so a group that is never set stays null instead of becoming 0.
     */
    private Integer groupId;

    private Integer pageNum;

    private Integer pageSize;

    private String orderByColumn;

    private String isAsc;

    /**
     * Takes an int but stores it boxed, so the paging fields stay null only while their setters
     * are skipped.
     */
    public GroupInstanceListApi setPageNum(int pageNum){
        this.pageNum = pageNum;
        return this;
    }
    public GroupInstanceListApi setPageSize(int pageSize){
        this.pageSize = pageSize;
        return this;
    }

    public GroupInstanceListApi setOrderByColumn(String orderByColumn){
        this.orderByColumn = orderByColumn;
        return this;
    }

    public GroupInstanceListApi setIsAsc(String isAsc){
        this.isAsc = isAsc;
        return this;
    }

    public final static class Bean extends HttpData<Void> {
        private int total;
        private List<InstanceData> rows;

        public int getTotal() {
            return total;
        }

        public List<InstanceData> getRows() {
            return rows;
        }
    }
}
