// Stand-in for Firebase's data-collection default change event.
package settings;

public class DataCollectionChange {
    public final boolean enabled;

    public DataCollectionChange(boolean enabled) {
        this.enabled = enabled;
    }
}
