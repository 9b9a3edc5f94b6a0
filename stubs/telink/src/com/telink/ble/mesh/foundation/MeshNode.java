// Stand-in for the far side of the Telink BLE mesh SDK's radio: the mesh nodes in range, seeded from
// stubs/telink/nodes.json (system property telink.nodes). Each node advertises as unprovisioned or as a proxy,
// takes the address and keys of its provisioning and binding, keeps its light state and answers the
// messages sent to it with its status (opcode and parameters, as on the air). A silent node never answers;
// a node out of the phone's range is neither heard nor hears.
package com.telink.ble.mesh.foundation;

import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MeshNode {

    final String mac;
    final byte[] uuid;
    final int rssi;
    final boolean silent;
    /** out of the phone's range */
    boolean away;
    /** per element, its SIG model ids */
    final List<List<Integer>> elements = new ArrayList<>();
    /** 0: not provisioned */
    int address;
    byte[] deviceKey;
    byte[] networkKey;
    boolean bound;
    final Set<Integer> groups = new HashSet<>();
    int onOff;
    int lightness;
    int temperature;
    /** the image of the last firmware update over GATT */
    byte[] firmware;

    private MeshNode(JSONObject o) throws Exception {
        mac = o.getString("mac");
        uuid = Arrays.hexToBytes(o.getString("uuid"));
        rssi = o.optInt("rssi", -60);
        silent = o.optBoolean("silent");
        JSONArray els = o.getJSONArray("elements");
        for (int i = 0; i < els.length(); i++) {
            List<Integer> models = new ArrayList<>();
            for (int j = 0; j < els.getJSONArray(i).length(); j++) {
                models.add(Integer.parseInt(els.getJSONArray(i).getString(j), 16));
            }
            elements.add(models);
        }
        address = o.optInt("address");
        deviceKey = Arrays.hexToBytes(o.optString("deviceKey", null));
        networkKey = Arrays.hexToBytes(o.optString("netKey", null));
        bound = address != 0;
        onOff = o.optInt("onOff");
        lightness = o.optInt("lightness", 0xFFFF);
        temperature = o.optInt("temperature", 4000);
    }

    /** The nodes of the seed file; none if it is missing. */
    static List<MeshNode> seeded() {
        List<MeshNode> nodes = new ArrayList<>();
        File file = new File(System.getProperty("telink.nodes", "stubs/telink/nodes.json"));
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("nodes");
            for (int i = 0; i < list.length(); i++) {
                nodes.add(new MeshNode(list.getJSONObject(i)));
            }
        } catch (Exception e) {
            System.err.println("mesh nodes: " + file + ": " + e);
        }
        return nodes;
    }

    boolean isProvisioned() {
        return address != 0;
    }

    boolean hasAddress(int dst) {
        return dst == 0xFFFF || groups.contains(dst) || (isProvisioned() && dst >= address && dst < address + elements.size());
    }

    /** Flags, the mesh service UUID and its service data: the device UUID and OOB info, or the proxy's network id. */
    byte[] scanRecord() {
        byte[] data = isProvisioned() ? new byte[9] : new byte[18];
        if (isProvisioned()) {
            // After the zero type byte, this proxy service data holds the first eight bytes of the
            // network key, whereas a Bluetooth Mesh proxy advertises the Network ID derived from
            // that key with k3.
            System.arraycopy(networkKey == null ? new byte[8] : networkKey, 0, data, 1, 8);
        } else {
            System.arraycopy(uuid, 0, data, 0, 16);
        }
        int service = isProvisioned() ? 0x1828 : 0x1827;
        byte[] record = new byte[7 + 4 + data.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) service, (byte) (service >> 8),
                (byte) (3 + data.length), 0x16, (byte) service, (byte) (service >> 8)};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(data, 0, record, head.length, data.length);
        return record;
    }

    /**
     * Whether a manufacturer-specific advertisement is a broadcast command for this node: under the maker's company
     * id, its type and value, the node's MAC last byte first, and a check byte, the sum of the eight and 190.
     */
    boolean isBroadcastFor(int companyId, byte[] b) {
        if (companyId != 0x2643 || b.length != 9) {
            return false;
        }
        String[] parts = mac.split(":");
        byte check = (byte) 190;
        for (int i = 0; i < 8; i++) {
            check += b[i];
            if (i >= 2 && b[i] != (byte) Integer.parseInt(parts[7 - i], 16)) {
                return false;
            }
        }
        return b[8] == check;
    }

    CompositionData compositionData() {
        CompositionData cps = new CompositionData();
        // Built from the seed, with a fixed company id and a product id taken from UUID bytes 4
        // and 5, instead of being read from the node with a Composition Data Get.
        cps.cid = 0x0211;
        cps.pid = (uuid[5] & 0xFF) << 8 | (uuid[4] & 0xFF);
        for (List<Integer> models : elements) {
            CompositionData.Element element = new CompositionData.Element();
            element.sigModels.addAll(models);
            cps.elements.add(element);
        }
        return cps;
    }

    /**
     * The node's answer to a message for one of its addresses: {opcode, params} of its status, or null when
     * it sends none. Sets change the state first.
     */
    Object[] receive(int dst, int opcode, byte[] p) {
        switch (opcode) {
            case 0x8202: // Generic OnOff Set, acknowledged or not
            case 0x8203:
                // Only the first parameter byte is read, and the TID and any transition are
                // ignored, so a repeated Set is applied again, unlike a Bluetooth Mesh server,
                // which drops a repeat of the same TID.
                onOff = p[0];
                return opcode == 0x8202 ? new Object[]{0x8204, new byte[]{(byte) onOff}} : null;
            case 0x8201:
                return new Object[]{0x8204, new byte[]{(byte) onOff}};
            case 0x824C: // Light Lightness Set
            case 0x824D:
                lightness = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                onOff = lightness > 0 ? 1 : 0;
                return opcode == 0x824C ? new Object[]{0x824E, le(lightness)} : null;
            case 0x8264: // Light CTL Temperature Set
            case 0x8265:
                temperature = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                return opcode == 0x8264 ? new Object[]{0x8266, concat(le(temperature), le(0))} : null;
            case 0x801B: // Config Model Subscription Add / Delete
            case 0x801C: {
                int group = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
                if (opcode == 0x801B) {
                    groups.add(group);
                } else {
                    groups.remove(group);
                }
                return new Object[]{0x801F, concat(new byte[]{0}, p)};
            }
            case 0x8049: // Config Node Reset: unprovisioned again
                address = 0;
                bound = false;
                deviceKey = networkKey = null;
                groups.clear();
                return new Object[]{0x804A, new byte[0]};
            default:
                return null;
        }
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
