/*
 * Holds one area's icon and name plus three numbered figure icon and name pairs, all as strings
 * with plain accessors. The figures sit in fixed numbered fields rather than a list, so a fourth
 * figure would need new fields, accessors and toString entries.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class Element implements Serializable {

	private String areaicon;
	private String areaname;
	/**
	 * Each numbered icon pairs with the name of the same number, such as figureicon2 with
	 * figurename2.
	 */
	private String figureicon1;
	private String figurename1;
	private String figureicon2;
	private String figurename2;
	private String figureicon3;
	private String figurename3;

	public void setAreaicon(String areaicon) {
		this.areaicon = areaicon;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public void setFigureicon1(String figureicon1) {
		this.figureicon1 = figureicon1;
	}

	public void setFigurename1(String figurename1) {
		this.figurename1 = figurename1;
	}

	public void setFigureicon2(String figureicon2) {
		this.figureicon2 = figureicon2;
	}

	public void setFigurename2(String figurename2) {
		this.figurename2 = figurename2;
	}

	public void setFigureicon3(String figureicon3) {
		this.figureicon3 = figureicon3;
	}

	public void setFigurename3(String figurename3) {
		this.figurename3 = figurename3;
	}

	public String getAreaicon() {
		return areaicon;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getFigureicon1() {
		return figureicon1;
	}

	public String getFigurename1() {
		return figurename1;
	}

	public String getFigureicon2() {
		return figureicon2;
	}

	public String getFigurename2() {
		return figurename2;
	}

	public String getFigureicon3() {
		return figureicon3;
	}

	public String getFigurename3() {
		return figurename3;
	}

	@Override
	public String toString() {
		// Prints the area first, then the three figure pairs in order 1 to 3; unset values show as
		// 'null'.
		return "Element{" +
				"areaicon='" + areaicon + '\'' +
				", areaname='" + areaname + '\'' +
				", figureicon1='" + figureicon1 + '\'' +
				", figurename1='" + figurename1 + '\'' +
				", figureicon2='" + figureicon2 + '\'' +
				", figurename2='" + figurename2 + '\'' +
				", figureicon3='" + figureicon3 + '\'' +
				", figurename3='" + figurename3 + '\'' +
				'}';
	}
}
