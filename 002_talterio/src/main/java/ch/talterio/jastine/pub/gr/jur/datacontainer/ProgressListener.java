/*
 * Callback interface for reporting the start, finish, cancellation or failure of a seven-phase
 * run, with phase and progress given on error.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

public interface ProgressListener {

	final static int PHASE_1 = 1;
	final static int PHASE_2 = 2;
	final static int PHASE_3 = 3;
	final static int PHASE_4 = 4;
	final static int PHASE_5 = 5;
	final static int PHASE_6 = 6;
	final static int PHASE_7 = 7;

	public void onStarted();

	public void onFinished();

	public void onCancelled();

	public void onError(int phase, int progress, Exception error);

}
