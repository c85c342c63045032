/*
 * Holds the protocol type, version, return code and as_set_mode values that the constructor sets
 * together; the class declares no getters or setters for them.
 */
package com.belretra.viettelphone.playback.model;

public class CurrentAsMode {
    private String protocol_type = null;
    private String version = null;
    private int return_code = 0;
    private int as_set_mode = 0;

    public CurrentAsMode(String protocol_type, String version, int return_code, int as_set_mode) {
        super();
        this.protocol_type = protocol_type;
        this.version = version;
        this.return_code = return_code;
        this.as_set_mode = as_set_mode;
    }
}
