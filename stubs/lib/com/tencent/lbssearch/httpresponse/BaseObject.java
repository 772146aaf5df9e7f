/*
 * Stand-in for Tencent's place search (com.tencent.lbssearch), written from LocateSearchActivity's
 * calls: the type of every answer handed to HttpResponseListener.onSuccess.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
