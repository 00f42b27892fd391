/*
 * Mutable bean holding one device's uuid and name, filled through its setters; both fields stay
 * null until they are set.
 */
package bratatix.wp.controller;

/**
 * Row of bs_names.csv / ed_names.csv (header: uuid,name).
 */
public class CSVDevice {

    private String uuid;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
