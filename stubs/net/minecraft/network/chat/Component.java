package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in (stubs/) for Minecraft's text component: a literal, a translatable key resolved from the
 * assets/<namespace>/lang/en_us.json files on the classpath (Minecraft's and each loaded mod's), or
 * empty. Also answers to the SRG names of the older Forge classes.
 */
public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component m_237113_(String text) {
        return literal(text);
    }

    public static Component m_237115_(String key) {
        return translatable(key);
    }

    public static Component m_237119_() {
        return empty();
    }

    /** The text shown: a translatable key that no lang file holds shows the key itself. */
    public String getString() {
        return translatable ? language().getOrDefault(text, text) : text;
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            loadLanguage("minecraft");
            FabricLoader.getInstance().getAllModIds().forEach(Component::loadLanguage);
        }
        return language;
    }

    private static void loadLanguage(String namespace) {
        try {
            // Only en_us is read, whatever language is selected; a later file's key overwrites an
            // earlier one's.
            for (URL url : Collections.list(Component.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    language.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
