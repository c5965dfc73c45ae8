// Stand-in for mobile-ffmpeg's execution callback, which no registry serves.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
	void apply(long executionId, int returnCode);
}
