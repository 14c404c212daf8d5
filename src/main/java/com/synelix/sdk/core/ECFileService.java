/*
 * Groups file-service reply types; UploadImessage adds no fields to Response.
 */
package com.synelix.sdk.core;

public class ECFileService {

    public static class UploadImessage extends Response 
    {
    }

}
