// Stand-in of the game client: only the members that this project calls.
package net.runelite.client.config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    private final Map<String, String> values = new HashMap<>();

    public void setConfiguration(String group, String key, String value) {
        // Only stores the value; RuneLite's ConfigManager also posts a ConfigChanged event.
        values.put(group + "." + key, value);
    }

    // a config item answers its stored value, converted to the item's type, or else its declared default
    @SuppressWarnings("unchecked")
    public <T extends Config> T getConfig(Class<T> type) {
        String group = type.getAnnotation(ConfigGroup.class).value();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            ConfigItem item = method.getAnnotation(ConfigItem.class);
            String value = item == null ? null : values.get(group + "." + item.keyName());
            if (value == null) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return convert(value, method.getReturnType());
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == Keybind.class) {
            return new Keybind(value);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class) type, value);
        }
        // Ints and other types come back as the raw string here; RuneLite parses them.
        return value;
    }
}
