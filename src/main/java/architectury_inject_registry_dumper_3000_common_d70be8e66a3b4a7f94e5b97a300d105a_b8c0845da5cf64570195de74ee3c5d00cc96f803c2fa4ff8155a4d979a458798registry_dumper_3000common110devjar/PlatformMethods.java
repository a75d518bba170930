/*
 * Reports the loader target as the fixed string "neoforge"; getCurrentTarget takes no input and
 * never changes its answer.
 */
package architectury_inject_registry_dumper_3000_common_d70be8e66a3b4a7f94e5b97a300d105a_b8c0845da5cf64570195de74ee3c5d00cc96f803c2fa4ff8155a4d979a458798registry_dumper_3000common110devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
