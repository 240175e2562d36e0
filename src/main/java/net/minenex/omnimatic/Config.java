/*
 * Declares the mod's configuration entries on one shared ModConfigSpec builder, builds SPEC from
 * them, and keeps a volatile string mirror of the selection method. onLoad refreshes the mirror
 * whenever a ModConfigEvent reaches this class on the mod bus, and the key handler in ClientEvents
 * also writes it directly.
 */
package net.minenex.omnimatic;

import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "omnimatic", bus = EventBusSubscriber.Bus.MOD)
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * A mirror of SELECTION_METHOD_CFG that can be read without going through the config value;
     * volatile makes a write from one thread visible to readers on other threads.
     */
    public static volatile String SELECTION_METHOD = "HEAP"; // HEAP (padrão) ou QUICKSELECT

    /**
     * Only the strings HEAP and QUICKSELECT pass the spec's check, and HEAP is the default.
     */
    public static final ModConfigSpec.ConfigValue<String> SELECTION_METHOD_CFG = BUILDER
            .comment("Hologram selection method: HEAP or QUICKSELECT | Método de seleção do holograma: HEAP ou QUICKSELECT")
            .translation("omnimatic.configuration.selectionMethod")
            .defineInList("selectionMethod", "HEAP", List.of("HEAP", "QUICKSELECT"));
    public static final ModConfigSpec.BooleanValue MATERIALS_OVERLAY_DEBOUNCE = BUILDER
            .comment("Enable debounce for Materials overlay inventory scan | Ativar debounce na varredura de inventário do painel de materiais")
            .define("materialsOverlayDebounce", true);

    public static final ModConfigSpec.BooleanValue REPLACE_ONLY_IN_CREATIVE = BUILDER
            .comment("Allow replacing occupied blocks only in Creative mode | Permitir substituição de blocos ocupados apenas no modo Criativo")
            .define("replaceOnlyInCreative", true);

    public static final ModConfigSpec.BooleanValue SHOW_BLOCKED_COUNTS = BUILDER
            .comment("Show blocked material counts in UI | Mostrar contagem de bloqueados na interface")
            .define("showBlockedCounts", true);

    public static final ModConfigSpec.DoubleValue PREVIEW_ALPHA = BUILDER
            .comment("Preview opacity (0.1-1.0) | Opacidade da prévia (0,1–1,0)")
            .defineInRange("previewAlpha", 0.6, 0.1, 1.0);

    public static final ModConfigSpec.IntValue MAX_OUTLINES_PER_FRAME = BUILDER
            .comment("Max outlines per frame when Unlimited Radius is OFF | Máximo de contornos por quadro quando Raio ilimitado está DESLIGADO")
            .defineInRange("maxOutlinesPerFrame", 600, 0, 5000);

    public static final ModConfigSpec.IntValue MAX_HOLOGRAM_BLOCKS = BUILDER
            .comment("Maximum blocks rendered in hologram (0 = unlimited) | Máximo de blocos exibidos no holograma (0 = ilimitado)")
            .defineInRange("maxHologramBlocks", 0, 0, 2_000_000);

    /**
     * Returns the raw setting, so 0 reaches callers unchanged and means no limit, not an empty
     * hologram.
     */
    public static int getHologramLimit() {
        return MAX_HOLOGRAM_BLOCKS.get();
    }

    // Sempre habilitado, sem entrada de config
    public static boolean isStaticHologramSelectionEnabled() { return true; }

    /**
     * Static fields initialize in declaration order, so this line must stay below every define
     * call; an entry declared after it would not be part of SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    // Copia o valor lido do arquivo para o espelho
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // The event is not filtered by config, so any load or reload of this mod's configs copies
        // the value again.
        SELECTION_METHOD = SELECTION_METHOD_CFG.get();
    }
}
