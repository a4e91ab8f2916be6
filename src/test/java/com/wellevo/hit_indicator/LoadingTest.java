/*
 * Checks that loading the mod registers the common config and then the client config, and that a
 * zombie swing is telegraphed to the victim's client with the default 10-tick windup. It also
 * reads the windup length from a common config file under a given game folder; values that are not
 * accepted fall back to 10.
 */
package com.wellevo.hit_indicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.wellevo.hit_indicator.client.WindupTracker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {

    @Test
    void loadingTheModTelegraphsAZombieSwingToTheVictimsClient() throws Exception {
        try (World w = new World()) {
            assertEquals(List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT),
                    ModLoadingContext.get().configs().stream().map(ModConfig::type).toList());
            Zombie zombie = w.zombie(1.5, 0.0);
            // The swing is refused, returning false, and the client is already tracking a melee
            // windup.
            assertFalse(zombie.m_7327_(w.player));
            WindupTracker.Windup windup = WindupTracker.active().get(zombie.m_19879_());
            assertEquals(WindupTracker.Kind.MELEE, windup.kind);
            assertEquals(10, windup.durationTicks);
        }
    }

    @Test
    void theWindupComesFromTheCommonConfigFileWhenItsValueIsValid(@TempDir Path game) throws Exception {
        Path file = game.resolve("config/hit_indicator-common.toml");
        Files.createDirectories(file.getParent());
        // 17 is taken, while 99 and the quoted "7" are both not accepted and give the default 10.
        for (String value : new String[] { "17", "99", "\"7\"" }) {
            Files.writeString(file, "[windup]\nwindupTicks = " + value + "\n");
            try (World w = new World(game)) {
                w.zombie(1.5, 0.0).m_7327_(w.player);
                assertEquals(value.equals("17") ? 17 : 10, w.windups(w.player).get(0).windupTicks(), value);
            }
        }
    }
}
