package com.example.toddfang;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/// Runs a Java main in its own process, as a user runs it, with lines typed on its input.
public final class Console {

    /// Runs the start in dir with these arguments, types the lines and returns all it printed.
    public static String start(Path dir, List<String> args, String... lines) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of("net.minecraft.server.Main"));
        cmd.addAll(args);
        return run(dir, cmd, lines).out();
    }

    public record Result(int code, String out) {}

    public static Result run(Path dir, List<String> mainAndArgs, String... lines) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(mainAndArgs);
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(5, TimeUnit.MINUTES)) p.destroyForcibly();
        return new Result(p.exitValue(), out);
    }

    private Console() {}
}
