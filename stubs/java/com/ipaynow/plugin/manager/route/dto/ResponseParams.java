/*
 * Stand-in for the ipaynow plug-in's payment result, with the fields that FlyNowpay reads.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
