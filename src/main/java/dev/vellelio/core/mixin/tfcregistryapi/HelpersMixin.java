/*
 * Narrows the registry-enum discovery in Helpers in two places. The mod list that
 * discoverRegistryEnums iterates is passed through TfcRegistryScan.limit. Each class the scan
 * lambda would load is first checked from its class-file bytes, so a non-enum class is never
 * loaded. Both wrappers apply only inside discoverRegistryEnums and its lambda.
 */
package dev.vellelio.core.mixin.tfcregistryapi;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.vellelio.core.perf.ClassFileAccess;
import dev.vellelio.core.perf.TfcRegistryScan;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tfcregistryapi.util.Helpers;

// 레지스트리 enum 스캔 대상 모드 목록을 TfcRegistryScan.limit 으로 제한.
@Mixin(value = Helpers.class, remap = false)
public abstract class HelpersMixin {

    @WrapOperation(
            method = "discoverRegistryEnums",
            at = @At(value = "INVOKE",
                    target = "Lnet/neoforged/fml/ModList;getMods()Ljava/util/List;")
    )
    private static List<IModInfo> vellelio$limitScan(ModList instance, Operation<List<IModInfo>> original) {
        // original.call still invokes getMods, so limit receives the full mod list and returns
        // whatever subset it chooses.
        return TfcRegistryScan.limit(original.call(instance));
    }

    // 스캔 람다의 Class.forName 호출 — 클래스 파일상 enum 이 아니면 로드하지 않고 Object 로 치환.
    @WrapOperation(
            method = "lambda$discoverRegistryEnums$1",
            at = @At(value = "INVOKE",
                    target = "Ljava/lang/Class;forName(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;")
    )
    private static Class<?> vellelio$enumsOnly(String name, boolean init, ClassLoader cl,
                                               Operation<Class<?>> original) {
        // Without the scan flag or a class loader, the normal Class.forName path runs unchanged.
        if (TfcRegistryScan.enabled() && cl != null) {
            try (InputStream in = cl.getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in != null && !ClassFileAccess.isEnum(in)) return Object.class;
            } catch (IOException | RuntimeException ignored) {
            }
        }
        // Reached when the class file is an enum, is missing, or could not be read; only a
        // readable non-enum file is replaced by Object.class.
        return original.call(name, init, cl);
    }
}
