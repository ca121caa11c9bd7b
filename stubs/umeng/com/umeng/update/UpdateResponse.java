/*
 * A stand-in for the update service's answer details; the stand-in service never has an update,
 * so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {

}
