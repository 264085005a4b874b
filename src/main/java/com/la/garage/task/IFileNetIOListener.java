/*
 * Declares two callbacks: an integer progress value and a finishing string id.
 */
package com.la.garage.task;

public interface IFileNetIOListener {
	public void onFileNetProgress(int progress);
	public void onFileNetTaskDone(String resId);
}
