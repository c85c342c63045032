package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

/**
 * A VOD or catch-up stream prepared for playback: the stream hosts and request id (gsdm) and the
 * resume position (checkpoint, 0 for none).
 */
public class PrepareVodRes {
    private Gsdm gsdm;
    private Checkpoint checkpoint;

    public Gsdm getGsdm() {
        return gsdm;
    }

    /** The resume position; a zero offset when the server sent none. */
    public Checkpoint getCheckpoint() {
        if (checkpoint == null) {
            checkpoint = new Checkpoint();
        }
        return checkpoint;
    }

    public static class Gsdm {
        private ArrayList<String> glb_addresses;
        private String vod_request_id;

        public ArrayList<String> getGlb_addresses() {
            return glb_addresses;
        }

        public String getVod_request_id() {
            return vod_request_id;
        }
    }

    public static class Checkpoint {
        private int time_offset;

        public int getTime_offset() {
            return time_offset;
        }
    }
}
