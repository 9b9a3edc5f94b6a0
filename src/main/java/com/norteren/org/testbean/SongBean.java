/*
 * Holds song fields and a nested singer record, with no accessors or constructors.
 */
package com.norteren.org.testbean;

public class SongBean {

	private String songMid;
	private String songName;
	private Singer singer;
	private String songId;
	private String mediaSrc;

	public class Singer {
		private String id;
		private String name;
		private String mid;

	}
}
