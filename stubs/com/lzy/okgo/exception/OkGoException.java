/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: the library's own failures,
 * e.g. a download whose partly written file no longer matches its progress. */
package com.lzy.okgo.exception;

public class OkGoException extends Exception {

    public OkGoException(String detailMessage) {
        super(detailMessage);
    }
}
