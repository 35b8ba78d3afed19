package p.haeg.adnetwork;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips every "creativeId" field after the first one and all "jumpResult" fields.
 */
public class ExclusionFilter implements ExclusionStrategy {
    /**
     * The counter lives on the instance and is never reset, so only the first "creativeId" seen
     * over this filter's lifetime is kept, even across separate serializations.
     */
    public int counter = 0;

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        if(f.getName().equals("creativeId")){
            counter++;
            return counter > 1;
        }
        return f.getName().equals("jumpResult");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
