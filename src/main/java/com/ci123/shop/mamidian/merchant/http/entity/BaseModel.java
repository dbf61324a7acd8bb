/*
 * Gson fills these public fields by name from the JSON reply to an upload.
 */
package com.ci123.shop.mamidian.merchant.http.entity;

/**
 * @Describe: Base reponse model
 */

public class BaseModel {
    public String state;
    public String title;
    public String url;
    public String original;
    public String type;
    public int size;
}
