// Stand-in for the Paper API: the meta of a potion, with its base potion.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionData data;

    public void setBasePotionData(PotionData data) {
        this.data = data;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (data != null) {
            Map<String, Object> potion = new LinkedHashMap<>();
            potion.put("type", data.type().name());
            potion.put("extended", data.extended());
            potion.put("upgraded", data.upgraded());
            map.put("potion", potion);
        }
        return map;
    }

    @Override
    public void deserialize(Map<?, ?> map) {
        super.deserialize(map);
        if (map.get("potion") instanceof Map<?, ?> potion) {
            data = new PotionData(PotionType.valueOf((String) potion.get("type")),
                    (Boolean) potion.get("extended"), (Boolean) potion.get("upgraded"));
        }
    }
}
