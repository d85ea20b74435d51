/*
 * Callbacks that a RequestTask sends to its owner: a finished response with its request type, and
 * download progress.
 */
package com.ralsaria.network;

import com.ralsaria.data.AppConstant;

public interface RequestTaskDelegate
{
    public void backgroundActivityComp(String sResponse, AppConstant.HttpRequestType requestType);
    public void percentageDownloadCompleted(int percentage, Object object);
    public void codeError(int errorCode);
    public void timeOut();
}
