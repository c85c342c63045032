// Stand-in for the SpotX ad SDK (com.brarevio): the ads one request returned, played in order.
package com.brarevio.v4.datamodel;

import java.util.ArrayList;
import java.util.List;

public class SpotXAdGroup {
    public List<SpotXAd> ads = new ArrayList<>();
}
