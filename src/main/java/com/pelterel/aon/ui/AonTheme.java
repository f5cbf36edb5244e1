/*
 * Maps each app colour theme to a name suffix, a hex colour code and a numeric id, and resolves a
 * numeric id back to a theme.
 */
package com.pelterel.aon.ui;

public enum AonTheme {
	Blue("blue", "#0077bb", 3),
	Orange("orange", "#f79300", 1),
	Purple("purple", "#682896", 2),
	Green("green", "#24b99d", 4),
	Red("red", "#ff0000", 5);

	String suffix;
    String colorCode;
    int id;

	AonTheme( String suffix, String colorCode, int id ) {
		this.suffix = suffix;
		this.colorCode = colorCode;
        this.id = id;
	}

	public String getSuffix() {
		return this.suffix;
	}

    public String getColorCode() {
        return this.colorCode;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Enum constants are shared for the whole process, so this changes the id for every user of
     * that constant, while getTheme keeps its fixed mapping.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Red is reached through -1, not its stored id 5, so 5 and every other unlisted id yield
     * Orange.
     */
    public static AonTheme getTheme(int id) {
        switch( id ) {
            case -1:
                return Red;
            case 1:
                return Orange;
            case 2:
                return Purple;
            case 3:
                return Blue;
            case 4:
                return Green;
            default:
                return Orange;
        }
    }


}
