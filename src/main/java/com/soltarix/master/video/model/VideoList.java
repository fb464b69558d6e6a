/*
 * A named ArrayList of Video items that adds no behaviour of its own.
 */
package com.soltarix.master.video.model;

import java.util.ArrayList;

/** 视频播放列表 */
public class VideoList extends ArrayList<Video> {
	
	private static final long serialVersionUID = 1L;
}
