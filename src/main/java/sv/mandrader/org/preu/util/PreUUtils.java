package sv.mandrader.org.preu.util;

import android.content.Context;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import sv.mandrader.org.preu.factory.SessionFactory;
import sv.mandrader.org.preu.model.Question;
import sv.mandrader.org.preu.model.QuestionType;

public class PreUUtils {

    /**
     * Shows the message without logging it.
     */
    public static void notifyMessage(final Context context, final String message){
        notifyMessage(context, message,false);
    }

    /**
     * The context must be an AppCompatActivity or the cast fails. Posting to the UI thread lets
     * background threads call this. logError also logs the message as an error.
     */
    public static void notifyMessage(final Context context, final String message, final boolean logError){
        ((AppCompatActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
                if(logError){
                    Log.e("ERROR", message);
                }
            }
        });
    }

    /**
     * Reads the whole asset and adds "\n" after every line, including the last. On an IOException
     * it logs the error and returns whatever was read so far, which may be empty.
     */
    public static String fromAsset(Context context, String asset){
        StringBuilder ret = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(asset)));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                ret.append(mLine).append("\n");
            }
        } catch (IOException e) {
            Log.e("IOException", e.getLocalizedMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("IOException", e.getLocalizedMessage());
                }
            }
        }
        return ret.toString();
    }

    public static String replaceString(String content, String varName, String varValue){
        // Replaces every "#{name}" marker; for example replaceString("x=#{n}", "n", "5") gives
        // "x=5".
        return StringUtils.replaceEach(content, new String[]{"#{"+varName+"}"}, new String[]{varValue});
    }

    public static boolean isImage(String text){
        // The suffix check is case-sensitive, so "IMG.PNG" does not count, and a null argument
        // throws.
        return text.endsWith(".png") || text.endsWith(".jpg") || text.endsWith(".gif") || text.endsWith(".jpeg");
    }

    public static String validIfImage(Context context, String possibleAnswer){
        String ret = "";
        if(possibleAnswer != null) {
            ret = possibleAnswer.trim();
            if(ret.startsWith("image") && isImage(ret)){
                if(SessionFactory.isModeAssets(context)){
                    ret = "file:///android_asset/preu/"+ SessionFactory.getCurrentSubject() + "/" + ret;
                }else{
                    ret = "file:///"+ Environment.getExternalStorageDirectory().getAbsolutePath()+"/preu/" + SessionFactory.getCurrentSubject() + "/" + ret;
                }
            }
        }
        return ret.trim();
    }

    /**
     * Rewrites only the exact double-quoted form src="image..., so single-quoted attributes or
     * other file names stay as they are. Null is returned unchanged.
     */
    public static String validIfHasImages(Context context, String text){
        String ret = text;
        if(text != null){
            if(SessionFactory.isModeAssets(context)){
                ret = ret.replaceAll("src=\"image", "src=\"file:///android_asset/preu/"+ SessionFactory.getCurrentSubject() + "/" + "image");
            }else{
                ret = ret.replaceAll("src=\"image", "src=\"file:///"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/preu/" + SessionFactory.getCurrentSubject() + "/" + "image");
            }
        }
        return ret;
    }

    /**
     * Never returns null: a missing file or a read error yields the questions parsed so far, which
     * may be none.
     */
    public static List<Question> readTxtLines(Context context, String filePath){
        List<Question> questionList = new ArrayList<>();
        InputStream inputStream = null;
        try {
            if (SessionFactory.isModeAssets(context)) {
                //get assets for android resources
                String assetsPath = (filePath.startsWith("/") ? filePath.replaceFirst("/", "") : filePath);
                inputStream = context.getAssets().open(assetsPath);
            }else{
                File sdcard = Environment.getExternalStorageDirectory();

                //to get the text file
                File file= new File(sdcard,filePath);
                inputStream =  new FileInputStream(file);
            }

            if ( inputStream != null ) {
                try{
                    InputStreamReader inputreader = new InputStreamReader(inputStream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    // Cycles 1 to 6: case 6 sets it to 0 and the increment below makes it 1 for
                    // the next question. Trailing lines short of a full group of six are dropped.
                    int counter = 1;
                    String description = null;
                    String answerA = null;
                    String answerB = null;
                    String answerC = null;
                    String answerD = null;
                    // Ids are assigned in file order starting at 101, before the shuffle in
                    // QuestionService.
                    Long lastId = 101L;
                    // Each question spans six lines: description, answers A-D, correct literal
                    do{
                        line = buffreader.readLine();
                        if(line != null){
                            switch(counter){
                                case 1: // Description
                                    description = validIfHasImages(context, line);
                                    break;
                                case 2: //A
                                    answerA = validIfImage(context, line);
                                    break;
                                case 3: //B
                                    answerB = validIfImage(context, line);
                                    break;
                                case 4: //C
                                    answerC = validIfImage(context, line);
                                    break;
                                case 5: //D
                                    answerD = validIfImage(context, line);
                                    break;
                                case 6: //options
                                    // The letter line must trim to a lowercase "a" to "d";
                                    // anything else stores -1 as correctAnswer.
                                    line = validIfImage(context, line);
                                    int correctAnswer = Question.LITERALS.indexOf(line);
                                    //Make the question with the result
                                    Question addQ = new Question(lastId, description, answerA, answerB, answerC, answerD, correctAnswer);
                                    // Only answer A decides whether the whole question is marked
                                    // graphic.
                                    if(isImage(answerA)){
                                        addQ.setType(QuestionType.graphic);
                                    }
                                    questionList.add(addQ);
                                    lastId++;
                                    counter = 0;
                                    break;
                            }
                            counter++;
                        }
                    }while(line != null);

                }catch(Exception e) {
                    e.printStackTrace();
                }finally {
                    inputStream.close();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return questionList;
    }
}
