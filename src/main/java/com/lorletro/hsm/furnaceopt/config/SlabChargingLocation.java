/*
 * Chooses where a slab is placed across the furnace width. getSpot maps the slab's length, and for
 * thin slabs its thickness, to a spot number from 1 to 6. getDistanceFromSide then turns that spot
 * into a distance for the given furnace side. Side B has a separate distance for each spot, while
 * the other side distinguishes only spots 3 and 4.
 */
package com.lorletro.hsm.furnaceopt.config;

public class SlabChargingLocation {
	/**
	 * Lengths under 188 give spots 3–5. Longer slabs are checked against the thin-slab windows
	 * first, and only then against the ordered length bands below.
	 */
	static int getSpot(double length, double thickness) {
		if(length<188) {
			if(length<169) {
				return 3;
			}
			else if(length<179) {
				return 4;
			}
			else {
				return 5;
			}
		}
		else if(thickness<7 && ((length>208 && length<230)||(length>293 && length<315)||(length>379 && length<401))) {
			if(length<220) {
				return 4;
			}
			else if(length<230) {
				return 5;
			}
			else if(length<305) {
				return 4;
			}
			else if(length<315) {
				return 5;
			}
			else if(length<390) {
				return 4;
			}
			else {
				return 5;
			}
		}
		else if(length<194) {
			return 5;
		}
		else if(length<206) {
			return 3;
		}
		else if(length<216) {
			return 4;
		}
		else if(length<232) {
			return 5;
		}
		else if(length<248) {
			return 1;
		}
		else if(length<251) {
			return 5;
		}
		else if(length<263) {
			return 2;
		}
		else if(length<265) {
			return 4;
		}
		else if(length<285) {
			return 1;
		}
		else if(length<305) {
			return 2;
		}
		else if(length<314) {
			return 5;
		}
		else if(length<330) {
			return 3;
		}
		else if(length<340) {
			return 4;
		}
		else if(length<360) {
			return 5;
		}
		else if(length<363) {
			return 6;
		}
		else if(length<365) {
			return 5;
		}
		else if(length<379) {
			return 3;
		}
		else if(length<388) {
			return 4;
		}
		else {
			return 5;
		}
	}

	/**
	 * For example, length 240 at thickness 8 falls in the below-248 band and gets spot 1. That
	 * gives 81 on side B and 12 on any other side, where spots 1, 2, 5 and 6 all fall to 12.
	 */
	public static int getDistanceFromSide(int furnaceSide, double length, double thickness) {
		int spot = getSpot(length, thickness);
		if (furnaceSide == Constants.FURNACE_SIDE_B) {
			switch (spot) {
			case 1:
				return 81;
			case 2:
				return 64;
			case 3:
				return 33;
			case 4:
				return 22;
			case 5:
				return 12;
			default:
				return 10;
			}
		} else {
			switch (spot) {
			case 3:
				return 28;
			case 4:
				return 22;
			case 5:
			default:
				return 12;
			}
		}
	}
}
