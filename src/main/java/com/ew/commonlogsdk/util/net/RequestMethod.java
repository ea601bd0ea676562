package com.ew.commonlogsdk.util.net;

public enum RequestMethod {
    GET,
    POST
}
