package ch.talterio.jastine.pub.gr.nat.upload;

public interface UploadProgressListener
{

   /**
    * Step codes passed to onTransmissionResult. Step1Panel uses 0 and -1 for its own result
    * states, so these codes must stay positive.
    */
   public static final int STEP_DATA = 1;
   public static final int STEP_UPLOAD = 2;
   public static final int STEP_RETRY = 3;
   public static final int STEP_STERK = 4;
   public static final int STEP_PROTOCOL = 5;
   public static final int STEP_SUCCESS = 6;
   
   /**
    * A pseudo step that asks the listener to close the dialog without transferring anything.
    */
   public static final int STEP_CLOSE = 7;
   
   /**
    * Notification. The upload dialog is now in the upload step state.
    */
   public void showUploadStep ();

   /**
    * Notification. The upload dialog is now in the sterk step state.
    */
   public void showSterkStep ();

   /**
    * Notification. The upload dialog is now in the protocol step state.
    */
   public void showProtocolStep ();

   /**
    * Notification. The TaxUploader has finished its whole transmission with the given status codes.
    * 
    * @param step the step number
    * @param errorcode one of the result or error codes of the tax uploader.
    * @param ex an exception that occurred during the step.
    */
   public void onTransmissionResult (int step, int errorcode, Exception ex);

}
