// Stand-in for the com.medio utility library's list-row image holder, which no registry serves:
// set as an ImageView's tag, it names the row and the progress bar to hide once the image is in.
package com.medio.myutilities;

import android.widget.ProgressBar;

public class ImageHolder {
	public final int position;
	public final ProgressBar progressBar;

	public ImageHolder(int position, ProgressBar progressBar) {
		this.position = position;
		this.progressBar = progressBar;
	}
}
