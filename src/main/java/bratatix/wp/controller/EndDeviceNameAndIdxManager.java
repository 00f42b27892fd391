/*
 * Loads end-device names from a CSV file into a lazily created singleton and answers lookups both
 * ways: UUEID text to name or index, and name back to UUEID. Each row's position in the file
 * becomes that device's index. maxIdx starts at -1 and grows by one per loaded row, and
 * DevicesController.restart reads it.
 */
package bratatix.wp.controller;

import com.opencsv.bean.CsvToBeanBuilder;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bratatix.wp.util.ApplicationLogger;

public class EndDeviceNameAndIdxManager {
    private Map<String, String> edNames = new HashMap<>();
    private Map<String, Integer> edIdx = new HashMap<>();
    private Integer maxIdx = -1;

    private static class Holder {
        static final EndDeviceNameAndIdxManager INSTANCE = new EndDeviceNameAndIdxManager();
    }

    public static EndDeviceNameAndIdxManager getInstance() {
        return Holder.INSTANCE;
    }

    public void loadNamesFromPath(String path) {
        try {
            edNames.clear();
            List<CSVDevice> beans = new CsvToBeanBuilder(new FileReader(path)).withType(CSVDevice.class).build().parse();
            // Row i gets index i; for example, three rows on a fresh instance give 0, 1 and 2,
            // with maxIdx 2. A repeated UUEID keeps the name and index of its last row.
            for (int i=0; i < beans.size(); i++) {
                CSVDevice ed = beans.get(i);
                edNames.put(ed.getUuid(), ed.getName());
                edIdx.put(ed.getUuid(), i);
                maxIdx++;
            }

        } catch (Exception e) {
            ApplicationLogger.debug("Failed to load Base Station names");
        }

    }

    public String getNameForUUID(String uuid) {
        // Hyphens are removed before lookup, so dashed and plain forms find the same entry;
        // getIndexForUUEID does no such stripping.
        return edNames.get(uuid.replaceAll("-", ""));
    }

    public String getNameForUUIDOrUUID(String uuid) {
        String name = getNameForUUID(uuid);

        if (name == null) {
            name = uuid;
        }

        return name;
    }

    public String getUUIDForName(String name) {
        String key = null;

        // A linear scan that returns the first match, or null; with duplicate names, the winner
        // depends on HashMap iteration order.
        for (Map.Entry<String, String> entry : edNames.entrySet()) {
            if (entry.getValue().equals(name)) {
                key = entry.getKey();
                break;
            }
        }

        return key;
    }

    public Map<String, String> getKeysAndNames() {
        // Both getters return copies, so callers cannot alter the stored maps.
        return new HashMap<>(edNames);
    }

    public Map<String, Integer> getDevicesAndIndexes() {
        return new HashMap<>(edIdx);
    }

    public Integer getIndexForUUEID(String uuid) {
        return edIdx.get(uuid);
    }

    public int getMaxIndex() {
        return maxIdx;
    }

    private EndDeviceNameAndIdxManager() {
    }
}
