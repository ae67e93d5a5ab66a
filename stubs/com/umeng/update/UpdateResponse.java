// Stand-in for Umeng's update SDK (can't be had here): what a check found about a newer version.
package com.umeng.update;

public class UpdateResponse {
	public String size;
	public String target_size;
	public String version;
	public String updateLog;
}
