/*
 * Pairs an Integer resource value with an introduce string. It can be built empty and filled
 * through setters, or filled at once by the two-argument constructor.
 */
package com.vellara.ysj.http.model;

public class FunctionData {
    private Integer resource;
    private String introduce;

    public FunctionData() {
    }

    public FunctionData(Integer resource, String introduce) {
        this.resource = resource;
        this.introduce = introduce;
    }

    public Integer getResource() {
        return resource;
    }

    public void setResource(Integer resource) {
        this.resource = resource;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Renders, for example, FunctionData{resource=5, introduce='abc'}; a null resource prints as
     * resource=null.
     */
    @Override
    public String toString() {
        return "FunctionData{" +
                "resource=" + resource +
                ", introduce='" + introduce + '\'' +
                '}';
    }
}
