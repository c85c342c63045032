/*
 * Holds a protocol reply describing selectable streams: type, version, return code and an array of
 * AS_information entries. getAs_information presents the entries for a selection list, always
 * prepending a synthetic entry with id 0 and resolution AS_MODE. Each entry's getRatio turns a
 * "WIDTHxHEIGHT" resolution into a reduced aspect-ratio label using a recursive gcd.
 */
package com.belretra.viettelphone.playback.dialog;

import java.util.ArrayList;
import java.util.Collections;

public class CurrentAsInformation {
	public static final String AS_MODE = "AS_Mode";
	
	private String						protocol_type		= null;
	private String						protocol_version	= null;
	private int                         return_code			= 0;
	private AS_information[]			as_information		= null;
	
	public String getProtocol_type() {
		return protocol_type;
	}
	
	public String getProtocol_version() {
		return protocol_version;
	}
	
	public int getReturn_code() {
		return return_code;
	}
	
	/**
	 * Builds a new array on each call, with index 0 always the AS_MODE entry followed by the
	 * stored entries in their order. When nothing is stored, the result holds just that one entry.
	 */
	public AS_information[] getAs_information() {
		AS_information first = new AS_information(0, AS_MODE, null);
		ArrayList<AS_information> list = new ArrayList<AS_information>();
		if (as_information == null) {
			list.add(first);
		} else {
			Collections.addAll(list, as_information);
			list.add(0, first);
		}
		
		return list.toArray(new AS_information[list.size()]);
	}
	
	public class AS_information {
		private int as_id;
		private int bandwidth ;
		private String resolution;
		private String ratio;
		
		public AS_information(int as_id, String resolution, String ratio) {
			this.as_id = 0;
			this.bandwidth = 0;
			this.resolution = null;
			this.ratio = null;

			this.as_id = as_id;
			this.resolution = resolution;
			this.ratio = ratio;
		}

		/**
		 * Returns null when there is no resolution, and the AS_MODE marker itself for the
		 * synthetic entry. Otherwise the resolution must be digits, an "x", then digits. For
		 * example, "1920x1080" gives gcd 120 and the label "    16:9    1920x1080". A resolution
		 * without "x" or with non-numeric parts throws from substring or parseInt.
		 */
		public String getRatio() {
			if (resolution == null) {
				return null;
			}
			if (resolution.equals(AS_MODE)) {
				return resolution;
			}

			int index_x = resolution.indexOf("x");
			String width = resolution.substring(0, index_x);
			String height = resolution.substring(index_x + 1);
			int width_int = Integer.parseInt(width);
			int height_int = Integer.parseInt(height);
			int gcd = gcd(width_int, height_int);

			return "    " + width_int / gcd + ":" + height_int / gcd + "    " + resolution;

		}
		public int getAs_id() {
			return this.as_id;
		}
		public int getBandwidth() {
			return this.bandwidth;
		}
		public String getResolution() {
			return this.resolution;
		}
		/**
		 * Euclid's algorithm: recurses with (q, p mod q) until q is 0, then returns |p|. For
		 * example, (1920, 1080) → (1080, 840) → (840, 240) → (240, 120) → (120, 0) gives 120.
		 */
		private int gcd(int p, int q) {
			if (q == 0)
				return Math.abs(p);

			return gcd(q, p % q);
		}
	}
}
