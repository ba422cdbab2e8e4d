/*
 * Records microphone audio with an Android AudioRecord into an MP3 file, driven by a JSON start
 * request, and reports the outcome to a script callback. startRecordWork turns the JSON into a
 * RecordTask, builds the recorder and the encoder thread in that order, then starts a thread that
 * reads PCM blocks, tracks volume, may write a raw PCM temp file and hands each block to the
 * encoder. Recording ends through stopRecord, an optional timer or a file size limit. The reader
 * thread then asks the encoder to stop, and the encoder's end callback finishes the file and
 * notifies the script. The fields audioRecord, currentTask and encoderThreat hold one recording at
 * a time, and resetRecord clears them.
 */
package utils.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.czt.mp3recorder.util.LameUtil;
import com.lorrelix.commonutils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AudioRecordUtils {

    /**
     * Number of reads the reader thread allows with no nonzero volume before it fails. With 10,
     * the failure is thrown on the 11th read.
     */
    public static int MAX_AUDIO_READ_COUNT_TO_TEST = 10;

    private static int NOTIFY_MESSAGE_RECORD = 1001;
    private static int NOTIFY_MESSAGE_PERMISSION = 1002;

    /**
     * Result codes returned by startRecordWork. The hardware code's string form is also used as an
     * exception message so the catch block can recognise it.
     */
    private static int RECORD_START_SUCCESS = 0 ;
    private static int RECORD_START_ERROR_UNKNOWN = 1;
    private static int RECORD_START_ERROR_RUNNING = 2;
    private static int RECORD_START_ERROR_INVALID = 3;
    private static int RECORD_START_ERROR_HARDWARE = 4;
    private static int RECORD_START_ERROR_PERMINSSION = 5;

    private static String AUDIO_RECORD_TAG = "AUDIO_RECORD_TAG";

    private Context context ;

    private static AudioRecordUtils audioUtils;
    private AudioRecord audioRecord = null ;
    private RecordTask currentTask = null  ;
    /**
     * The recorder buffer is padded to a multiple of this many frames, and the encoder's position
     * listener is notified every this many frames.
     */
    private static final int FRAME_COUNT = 160;
    /**
     * Opened for each recording when savePcm is set. The reader thread closes it when the loop
     * ends or fails, and its size() drives the maxFileSize check.
     */
    DataOutputStream pcmTempOutputStream = null ;
    // Buffer for encoding
    private short[] recorderBuffer = new short[1024];
    /**
     * Stays non-null from start until resetRecord, so isRecording also reports true while the
     * encoder is still finishing after the recorder has stopped.
     */
    private EncoderThreat encoderThreat = null;

    private AudioRecordUtils(Context context){
        this.context = context ;
    }

    /**
     * Lazy singleton. The context from the first call is kept, and later calls ignore their
     * argument until resetRecord(true) drops the instance.
     */
    public static AudioRecordUtils getInstance(Context context){
        if(audioUtils == null){
            audioUtils = new AudioRecordUtils(context);
        }
        return audioUtils ;
    }

    /**
     * Runs once per recording, after the encoder has stopped. On failure it deletes all three task
     * files and passes the message to the script. On success it renames the MP3 temp file to the
     * target and passes its path, its length and the elapsed milliseconds since startTime. Both
     * paths then reset the shared state.
     */
    private void notifyRecord(boolean success, String msg){
        // With no task there is no callback or file to report, so only the state is reset.
        if(currentTask == null){
            resetRecord(false);
            return ;
        }
        if(!success){
            currentTask.getMp3TempFile().delete();
            currentTask.getPcmTempFile().delete();
            currentTask.getTargetFile().delete();
            CommonUtils.callLocalScriptFunction(currentTask.callback,false,msg);
        } else {
            currentTask.getMp3TempFile().renameTo(currentTask.getTargetFile());
            CommonUtils.callLocalScriptFunction(currentTask.callback,true, currentTask.getTargetFile().getAbsolutePath(), currentTask.getTargetFile().length(), System.currentTimeMillis() - currentTask.startTime);
        }
        resetRecord(false);
    }


    /**
     * Returns RECORD_START_SUCCESS once the reader thread is running. Later failures reach the
     * script only through notifyRecord. A start is refused while a recorder runs or an encoder is
     * still finishing.
     */
    public int startRecordWork(String action){
        try{
            if(currentTask != null){
                if(isRecording()){
                    return RECORD_START_ERROR_RUNNING;
                }
            }

            //1 . release current record
            if(audioRecord != null ){
                audioRecord.release();
            }

            //2.  Init mp3 encoder , thread and tempt file
            JSONObject json = null ;
            try{
                // Malformed JSON returns before any state changes, so the previous task fields
                // remain as they were.
                json = new JSONObject(action);
            }catch (Exception e){
                return RECORD_START_ERROR_INVALID ;
            }

            //preprocess record task
            currentTask = getTask(json);
            // The order matters: getRecord sizes recorderBuffer, which getEncoder uses for its
            // buffer length, and getEncoder registers a listener on audioRecord, so both must
            // exist before startRecording.
            audioRecord = getRecord(currentTask);
            encoderThreat = getEncoder();

            audioRecord.startRecording();

            if(currentTask.savePcm){
                pcmTempOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(currentTask.getPcmTempFile()) ));
            }

            new Thread(){

                @Override
                public void run() {
                    try{
                        boolean  isHasSound = false;
                        int readCount = 0 ;
                        // startRecording does not report failure directly, so the state is checked
                        // here and failure goes through the catch and is reported to the script.
                        if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                            throw new RuntimeException("audio record start failed") ;
                        }
                        // The loop ends when another thread calls audioRecord.stop(), through
                        // stopRecord, the timer or writeOutput's size limit.
                        while ( audioRecord.getRecordingState() ==  AudioRecord.RECORDSTATE_RECORDING) {
                            readCount ++ ;
                            int read = audioRecord.read(recorderBuffer, 0, currentTask.bufferMinSize);
                            if (read > 0) {
                                int volume = calculateRealVolume(read,recorderBuffer);
                                // Only a nonzero RMS counts as sound. A silent block leaves
                                // currentVolume at its last nonzero value.
                                if(volume >0){
                                    isHasSound = true ;
                                    currentTask.currentVolume = volume;
                                }
                                writeOutput(read, recorderBuffer);
                            }
                            if(readCount > MAX_AUDIO_READ_COUNT_TO_TEST && !isHasSound){
                                throw new RuntimeException("can record , but no volume");
                            }
                        }

                        //loop read finish
                        if(currentTask.savePcm){
                            if(pcmTempOutputStream != null){
                                pcmTempOutputStream.close();
                            }
                        }
                        // Encoding finishes asynchronously. The success callback fires only after
                        // the encoder has drained its queued blocks.
                        encoderThreat.sendStopMessage(new EncoderThreat.EndOfEncodeListener() {
                            @Override
                            public void endOfEncode() {
                                //notify
                                notifyRecord(true,"success");
                            }
                        });
                    }catch (Throwable e){
                        e.printStackTrace();
                        try{
                            if(pcmTempOutputStream != null){
                                pcmTempOutputStream.close();
                            }
                        }catch (Exception closeError){
                        }
                        // The encoder is stopped first, so its file is closed when the script hears
                        // of the failure.
                        final EncoderThreat encoder = encoderThreat;
                        if(encoder != null){
                            // Every failure after startRecording, including the silence check, is
                            // reported here with the exception message.
                            encoder.sendStopMessage(() -> notifyRecord(false,e.getMessage()));
                        } else {
                            notifyRecord(false,e.getMessage());
                        }
                    }
                }
            }.start();
            //3  start schedule task
            if(currentTask.maxAudioLength > 0){
                // Stops only the recording it was started for, and ends its own thread.
                final RecordTask task = currentTask;
                // A daemon timer, so it does not keep the process alive. maxAudioLength is in
                // seconds: 60 schedules the stop after 60000 ms.
                Timer recordTimer = new Timer(true);
                recordTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTimer.cancel();
                        // Comparing against the captured task keeps a late timer from stopping a
                        // newer recording started after this one ended.
                        if(audioRecord != null && currentTask == task){
                            if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                                audioRecord.stop();
                            }
                        }
                    }
                }, currentTask.maxAudioLength * 1000);
            }
            //4 remember start time
            currentTask.startTime  = System.currentTimeMillis();
            return RECORD_START_SUCCESS;
        }catch (Exception e){
            resetRecord(false);
            // getRecord signals an uninitialised recorder by throwing with this code as its
            // message. Any other exception maps to UNKNOWN.
            if(String.valueOf(RECORD_START_ERROR_HARDWARE).equalsIgnoreCase(e.getMessage())){
                return RECORD_START_ERROR_HARDWARE ;
            }
            e.printStackTrace();
            return RECORD_START_ERROR_UNKNOWN;
        }
    }


    /**
     * This only stops capture. The reader thread then ends its loop and triggers encoding
     * completion and the script callback.
     */
    public boolean stopRecord(){
        if(isRecording()){
            audioRecord.stop();
            return true ;
        }
        return false;
    }

    public boolean isRecording(){
        return (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) || encoderThreat != null ;
    }

    /**
     * The callback is a script function id. The permission check result is forwarded to it
     * unchanged.
     */
    public void hasPermission(final int callback){
        AudioPermissionUtils.getinstance().isHasAudioRecordingPermission(new AudioPermissionUtils.AuidioPermissionListener() {
            @Override
            public void endOfCheck(boolean isSuccess) {
                CommonUtils.callLocalScriptFunction(callback,isSuccess);
            }
        });
    }

    /**
     * Latest nonzero RMS amplitude from the reader thread, or 0 when no task exists.
     */
    public int getVolume(){
        return currentTask != null ? currentTask.currentVolume  : 0 ;
    }

    /**
     * Stops and releases the recorder, ignoring errors, then drops all per-recording state. With
     * clearInstance the singleton is also dropped, so the next getInstance builds a new object
     * with a new context.
     */
    public void resetRecord(boolean clearInstance) {
        try{
            if(audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                audioRecord.stop();
            }
            if(audioRecord != null){
                audioRecord.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        audioRecord = null ;
        this.currentTask = null ;
        encoderThreat = null ;
        if(clearInstance){
            audioUtils = null ;
        }
    }

    /**
     * Returns the default when the key is missing, its value is empty, or reading it throws, and
     * returns "" instead of null.
     */
    private String getParam(JSONObject jsonObject , String key ,String defaultValue){
        String result = defaultValue ;
        try{
            if(jsonObject.has(key)){
                String value = jsonObject.getString(key);
                if(!TextUtils.isEmpty(value)){
                    result = value;
                }
            }
        }catch (Exception e){
        }
        return result == null ? "" : result ;
    }

    /**
     * A missing key or a value that is not an int yields the default.
     */
    private int getParam(JSONObject jsonObject, String key , int defaultValue){
        int result = defaultValue ;
        try{
            if(jsonObject.has(key)){
                result = jsonObject.getInt(key);
            }
        }catch (Exception e){
        }
        return result  ;
    }

    /**
     * get record start parem
     * @param jsonObject
     * @return
     * @throws Exception
     */
    private RecordTask getTask(JSONObject jsonObject) throws Exception{
        // The RecordTask field initialisers supply every default, and each getParam call overrides
        // only what the JSON provides.
        RecordTask task = new RecordTask();
        //1. 解析参数
        task.callback = getParam(jsonObject,"callback", task.callback);
        task.fileName = getParam(jsonObject,"name", task.fileName);
        task.directoryName = getParam(jsonObject,"path", task.directoryName);
        task.audioSource= getParam(jsonObject,"source", task.audioSource);
        task.sampleRate = getParam(jsonObject,"sample_rate", task.sampleRate);
        task.channelConfig = getParam(jsonObject, "channel_config", task.channelConfig);
        // Only the value 2 selects 16-bit PCM. Any other number, including a missing key that
        // defaults to 2 and becomes 16-bit, is handled this way: anything but 2 becomes 8-bit.
        task.pcmFormat = getParam(jsonObject, "pcm_format", 2) == 2 ?  PCMFormat.PCM_16BIT : PCMFormat.PCM_8BIT ;
        task.mp3Channel= getParam(jsonObject,"mp3_channel", task.mp3Channel);
        task.mp3Rate = getParam(jsonObject,"mp3_rate", task.mp3Rate);
        task.mp3Quality= getParam(jsonObject,"mp3_quality", task.mp3Quality);
        task.maxFileSize = getParam(jsonObject,"max_file_size", task.maxFileSize);
        task.maxAudioLength = getParam(jsonObject,"max_audio_length",task.maxAudioLength);

        //2. 参数检查
        File file = new File(task.directoryName);
        // This parses as (not a directory and mkdirs fails) or not writable. Either case falls
        // back to the app's internal files directory.
        if(!file.isDirectory() && !file.mkdirs() || !file.canWrite()){
            task.directoryName = context.getFilesDir().getAbsolutePath();
        }
        // Old output from an earlier recording with the same name is removed, so a later rename or
        // size check never sees stale data.
        task.getPcmTempFile().delete();
        task.getMp3TempFile().delete();
        task.getTargetFile().delete();
        return task;
    }

    /**
     * The task passed in is currentTask, so the parameters are read and written on the same
     * object.
     */
    private AudioRecord getRecord(RecordTask task) throws Exception{

        //1. init min buffer
        currentTask.bufferMinSize = AudioRecord.getMinBufferSize(task.sampleRate, task.channelConfig, task.pcmFormat.getAudioFormat());
        // getMinBufferSize signals an unsupported rate, channel or format combination through
        // these negative error codes.
        if (currentTask.bufferMinSize == AudioRecord.ERROR_BAD_VALUE || currentTask.bufferMinSize == AudioRecord.ERROR) {
            throw  new RuntimeException("Unable to getMinBufferSize") ;
        }
        // 2. new record
        AudioRecord rec = new AudioRecord(task.audioSource, task.sampleRate, task.channelConfig, task.pcmFormat.getAudioFormat(),
                currentTask.bufferMinSize);

        if (rec.getState() == AudioRecord.STATE_UNINITIALIZED) {
            throw  new RuntimeException(String.valueOf(RECORD_START_ERROR_HARDWARE)) ;
        }

        // Fix for 160 frames
        final int bytesPerFrame = currentTask.pcmFormat.getBytesPerFrame();
        // The byte size is rounded up to a whole multiple of FRAME_COUNT frames. If bytesPerFrame
        // is 2 and the minimum is 3528 bytes, frameSize is 1764 and 1764 % 160 is 4, so frameCount
        // is 1920 and bufferMinSize becomes 3840.
        final int frameSize = currentTask.bufferMinSize / bytesPerFrame;
        if (frameSize % FRAME_COUNT != 0) {
            final int frameCount = frameSize + (FRAME_COUNT - frameSize % FRAME_COUNT);
            currentTask.bufferMinSize = frameCount * bytesPerFrame;
        }

        // The array has bufferMinSize shorts, so each read of bufferMinSize shorts in the reader
        // loop fits.
        recorderBuffer = new short[currentTask.bufferMinSize];

        return rec ;
    }

    private EncoderThreat getEncoder() throws Exception{
        // The sample rate is passed as both the input and the output rate, so the MP3 keeps the
        // recording's rate.
        LameUtil.init(currentTask.sampleRate , currentTask.mp3Channel, currentTask.sampleRate, currentTask.mp3Rate,currentTask.mp3Quality);
        EncoderThreat encoderThreat = new EncoderThreat(currentTask.getMp3TempFile(), recorderBuffer.length );
        encoderThreat.start();
        // Set the callback
        audioRecord.setRecordPositionUpdateListener(encoderThreat, encoderThreat.getHandler());
        audioRecord.setPositionNotificationPeriod(FRAME_COUNT);
        return  encoderThreat ;
    }

    /**
     * sampleCount is the number of shorts filled by the last read. Only that prefix of tempBuffer
     * is written and queued.
     */
    private void writeOutput(int sampleCount, short[] tempBuffer) throws Exception{
        if (currentTask.savePcm) {
            for (int i = 0; i < sampleCount; i++) {
                // Each 16-bit sample is written whole, low byte first as the recorder delivers it.
                pcmTempOutputStream.writeShort(Short.reverseBytes(tempBuffer[i]));
            }
        }
        if(encoderThreat != null){
            encoderThreat.addTask(tempBuffer,sampleCount);
        }

        if(currentTask.maxFileSize > 0){
            // The size check counts bytes written to the PCM stream. Reaching maxFileSize stops
            // capture, and the reader loop then ends normally.
            if(pcmTempOutputStream.size() >= currentTask.maxFileSize){
                stopRecord();
            }
        }
    }



    /**
     * Returns the RMS amplitude of the first bufferReadResult samples, or -1 when that count is
     * not positive. For samples 3 and -4 the sum is 25, the mean is 12.5 and the result is 3 after
     * truncation.
     */
    public static int calculateRealVolume(int bufferReadResult , short[] buffer) {
        double sumVolume = 0.0;
        double avgVolume = 0.0;
        for (int i = 0; i < bufferReadResult; i++) {
            sumVolume += buffer[i] * buffer[i];
        }
        if (bufferReadResult > 0) {
            avgVolume = sumVolume / bufferReadResult;
        } else {
            return -1;
        }
        return (int) Math.sqrt(avgVolume);
    }

    /**
     * Holds one recording's settings, runtime values and file paths. The field defaults apply when
     * the JSON omits a key.
     */
    class RecordTask {

        public int audioSource = MediaRecorder.AudioSource.MIC;  // 系统录音设备
        public int  sampleRate = 44100 ;
        public int  channelConfig = AudioFormat.CHANNEL_IN_MONO;
        public PCMFormat pcmFormat = PCMFormat.PCM_16BIT ;
        /**
         * Replaced in getRecord by the padded minimum size in bytes, and then used as the number
         * of shorts per read.
         */
        public int bufferMinSize = 1024 ;
        /**
         * maxFileSize is in bytes and maxAudioLength in seconds. Zero or a negative value disables
         * each limit.
         */
        public int maxFileSize = -1 ;
        public int maxAudioLength = -1 ;
        public int currentVolume = 0 ;

        //MP3 DATA
        public int mp3Channel = 1 ;
        public int mp3Rate = 32 ;
        public int mp3Quality = 7 ;

        public int callback = -1 ;
        public String fileName = "audio_record_file.mp3";
        /**
         * Evaluated when the task is built, using the outer instance's context.
         */
        public String directoryName = context.getExternalFilesDir(null).getAbsolutePath();

        /**
         * savePcm is not read from the start JSON.
         */
        public  boolean savePcm = true ;

        long startTime = 0 ;
        /**
         * The PCM and MP3 temp files share the target's directory and name, adding the .temp.pcm
         * or .temp.mp3 suffix.
         */
        public File getTargetFile(){
            return new File(directoryName + File.separator + fileName);
        }

        public File getPcmTempFile(){
            return new File(directoryName + File.separator + fileName + ".temp.pcm");
        }

        public File getMp3TempFile(){
            return new File(directoryName + File.separator + fileName + ".temp.mp3");
        }

    }
}
