package net.runelite.client.plugins.externals.advbossswapper;

import net.runelite.client.config.Config;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigItem;
import net.runelite.client.config.ConfigTitleSection;
import net.runelite.client.config.Keybind;
import net.runelite.client.config.Title;
import net.runelite.client.plugins.externals.advbossswapper.a.BossType;
import net.runelite.client.plugins.externals.advbossswapper.b.DefensivePrayer;
import net.runelite.client.plugins.externals.advbossswapper.b.OffensivePrayer;

@ConfigGroup("AdvancedBossSwapper")
public interface AdvBossSwapperConfig extends Config {

    @ConfigTitleSection(position = 0, keyName = "mainConfig", name = "Main Config", description = "")
    default Title mainConfigSection() { return new Title(); }

    @ConfigItem(keyName = "enable", name = "Enable", description = "Press this to enable the bot.", position = 0,
                titleSection = "mainConfig")
    default Keybind enableKeybind() { return Keybind.NOT_SET; }

    @ConfigItem(keyName = "boss", name = "Boss", description = "Select boss you intend to fight.", position = 1,
                titleSection = "mainConfig")
    default BossType bossSelection() { return BossType.DAGANNOTH_KINGS; }

    @ConfigItem(position = 2, keyName = "privacy", name = "Privacy", description = "This will disable overlays.",
                titleSection = "mainConfig")
    default boolean privacyMode() { return false; }

    @ConfigTitleSection(position = 1, keyName = "genericConfig", name = "Generic Boss Config", description = "")
    default Title genericConfigSection() { return new Title(); }

    @ConfigItem(keyName = "disablePrayer", name = "Disable Defensive Prayers",
               description = "Enable this if you want the bot to disable defensive prayers when there is no action.",
               position = 0, titleSection = "genericConfig")
    default boolean disableDefensivePrayers() { return true; }

    @ConfigItem(keyName = "disableOffPrayer", name = "Disable Offensive Prayers",
                description = "Enable this if you want the bot to disable offensive prayers when there is no action.",
                position = 1, titleSection = "genericConfig")
    default boolean disableOffensivePrayers() { return true; }

    @ConfigItem(keyName = "prePray", name = "Guess Pre-Prays",
                description = "If a monster just spawns, this will attempt to guess its attack tick.",
                position = 2, titleSection = "genericConfig")
    default boolean guessPrePrays() { return true; }

    @ConfigItem(keyName = "offensivePray", name = "Offensive Prayer",
                description = "Enabling this will allow the bot to use offensive prayers based on your target. (Only works with dags/demonics)",
                position = 3, titleSection = "genericConfig")
    default boolean useOffensivePrayers() { return true; }

    @ConfigTitleSection(position = 2, keyName = "dagConfig", name = "Dagannoth Kings", description = "")
    default Title dagannothSection() { return new Title(); }

    @ConfigItem(keyName = "primePrayer", name = "Prime", description = "", position = 1, titleSection = "dagConfig",
                hidden = true, unhide = "offensivePray")
    default OffensivePrayer primePrayer() { return OffensivePrayer.MAGIC; }

    @ConfigItem(keyName = "rexPrayer", name = "Rex", description = "", position = 2, titleSection = "dagConfig",
                hidden = true, unhide = "offensivePray")
    default OffensivePrayer rexPrayer() { return OffensivePrayer.MELEE; }

    @ConfigItem(keyName = "supremePrayer", name = "Supreme", description = "", position = 3, titleSection = "dagConfig",
                hidden = true, unhide = "offensivePray")
    default OffensivePrayer supremePrayer() { return OffensivePrayer.RANGED; }

    @ConfigTitleSection(position = 3, keyName = "demonicConfig", name = "Demonic Gorillas", description = "")
    default Title demonicGorillaSection() { return new Title(); }

    @ConfigItem(keyName = "meleeGear", name = "Melee Gear", description = "", position = 0,
                titleSection = "demonicConfig")
    default String meleeGear() { return ""; }

    @ConfigItem(keyName = "rangeGear", name = "Range Gear", description = "", position = 1,
                titleSection = "demonicConfig")
    default String rangeGear() { return ""; }

    @ConfigItem(keyName = "demonicMelee", name = "Melee Prayer", description = "", position = 2,
                titleSection = "demonicConfig", hidden = true, unhide = "offensivePray")
    default OffensivePrayer demonicMeleePrayer() { return OffensivePrayer.MELEE; }

    @ConfigItem(keyName = "demonicRanged", name = "Ranged Prayer", description = "", position = 3,
                titleSection = "demonicConfig", hidden = true, unhide = "offensivePray")
    default OffensivePrayer demonicRangedPrayer() { return OffensivePrayer.RANGED; }

    @ConfigTitleSection(position = 4, keyName = "zilyConfig", name = "Commander Zilyana", description = "")
    default Title zilyanaSection() { return new Title(); }

    @ConfigItem(keyName = "alwaysMagic", name = "Always Protect Magic",
                description = "Enabling this will ensure you always protect magic when Zilyana is alive.", position = 0,
                titleSection = "zilyConfig")
    default boolean alwaysProtectMagic() { return true; }

    @ConfigTitleSection(position = 5, keyName = "zamConfig", name = "K'ril Tsutsaroth", description = "")
    default Title krilSection() { return new Title(); }

    @ConfigItem(keyName = "krilPrayer", name = "Defensive Prayer",
                description = "What Defensive prayer do you want to use against K'ril?", position = 0,
                titleSection = "zamConfig")
    default DefensivePrayer krilDefensivePrayer() { return DefensivePrayer.PROTECT_FROM_MELEE; }
}
