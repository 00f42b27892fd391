/*
 * Keeps a map from base-station UUID to name, loaded from a CSV file of CSVDevice rows and read
 * through a lazily created singleton.
 */
package bratatix.wp.controller;

import com.opencsv.bean.CsvToBeanBuilder;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bratatix.wp.util.ApplicationLogger;

public class BaseStationNameManager {
    private Map<String, String> bsNames;

    /**
     * JVM class initialization builds the single instance once, on the first getInstance call.
     */
    private static class Holder {
        static final BaseStationNameManager INSTANCE = new BaseStationNameManager();
    }

    public static BaseStationNameManager getInstance() {
        return Holder.INSTANCE;
    }

    public void loadNamesFromPath(String path) {
        try {
            // The map is cleared before parsing, so a failed load leaves it empty or partly
            // filled, and a later row with the same UUID overwrites an earlier one.
            bsNames.clear();
            List<CSVDevice> beans = new CsvToBeanBuilder(new FileReader(path)).withType(CSVDevice.class).build().parse();
            for (CSVDevice bs : beans) {
                this.bsNames.put(bs.getUuid(), bs.getName());
            }
        } catch (Exception e) {
            ApplicationLogger.debug("Failed to load Base Station names");
        }

    }

    public String getNameForUUID(String uuid) {
        return this.bsNames.get(uuid);
    }

    private BaseStationNameManager() {
        this.bsNames = new HashMap<>();
    }
}
