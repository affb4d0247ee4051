package com.RenviMex.Nizcall000.utils;

/**
 * Phone models that need special handling when a call is placed.
 */
public class CompatibilityModel {
	private static final String[] GALAXY_S3 = { "SHV-E210", "SGH-I747", "SGH-T999",
			"GT-I9300", "GT-I9305", "SCH-I535", "SPH-L710", "SCH-R530" };

	public static boolean IsGalaxyS3(String model) {
		if (model == null)
			return false;
		for (String s3 : GALAXY_S3) {
			// Prefix match, so carrier variants with a suffix, e.g. "SGH-I747M", count too. Only
			// the model is upper-cased, so the list entries must stay upper case.
			if (model.toUpperCase().startsWith(s3))
				return true;
		}
		return false;
	}
}
