/*
 * Loads the current subject's question file through PreUUtils and shuffles it for
 * SessionFactory.initQuestions.
 */
package sv.mandrader.org.preu.service;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import sv.mandrader.org.preu.factory.SessionFactory;
import sv.mandrader.org.preu.model.Question;
import sv.mandrader.org.preu.util.PreUUtils;

public class QuestionService {

    /**
     * Reads the questions of the current subject and shuffles them.
     */
    public List<Question> sample(Context context){
        // For subject "matematica" the path is "/preu/matematica/q.txt"; with no subject set it
        // becomes "/preu/null/q.txt".
        List<Question> ret = PreUUtils.readTxtLines(context, "/preu/"+SessionFactory.getCurrentSubject()+"/q.txt");
        if(ret != null){
            // A time-based seed gives a different order on each load.
            long seed = System.nanoTime();
            Collections.shuffle(ret, new Random(seed));
        }
        return ret;
    }

}
