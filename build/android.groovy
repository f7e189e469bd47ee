// Android part of the Maven build: stubs/ sources, BuildConfig, AARs on the class path, R and the resource apk
// from Debian's aapt, Robolectric's test_config.properties, and the Kotlin Android Extensions plugin.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import javax.xml.parsers.DocumentBuilderFactory
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

File base = project.basedir
File target = new File(project.build.directory)
String appPackage = project.properties['app.package']
String appPath = appPackage.replace('.', '/')

// 1. Sources: stubs/ beside the app's own (the stand-in server and the start command with the tests)
project.addCompileSourceRoot(new File(base, 'stubs/java').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server/java').path)

// 2. BuildConfig with the fields the code reads
String flavor = session.userProperties['flavor'] ?: project.properties['flavor']
File bcDir = new File(target, 'generated-sources/buildconfig')
File bc = new File(bcDir, "$appPath/BuildConfig.java")
bc.parentFile.mkdirs()
bc.text = """package $appPackage;

public final class BuildConfig {
    public static final String APPLICATION_ID = "$appPackage";
    public static final String FLAVOR = "$flavor";
    public static final boolean DEBUG = true;
}
"""
project.addCompileSourceRoot(bcDir.path)

// 3. AARs: classes.jar on the class paths, res/ to aapt
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
jarHandler.extension = 'jar'

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            File out = new File(dir, e.name)
            if (e.isDirectory()) { out.mkdirs() } else { out.parentFile.mkdirs(); out.bytes = z.getInputStream(e).bytes }
        }
    }
}
def sanitizeRes = { File res ->
    if (!res.isDirectory()) return
    res.eachDir { d ->
        d.eachFileMatch(~/.*\.xml/) { f ->
            String t = f.getText('UTF-8')
            String n
            if (d.name.startsWith('values')) {
                n = t.replaceAll(/<id(\s[^>]*?)\/>/, '<item type="id"$1/>')
                n = n.replaceAll(/<attr[^>]*name="android:[^"]*"[^>]*>/) { String tag -> tag.replaceAll(/\sformat="[^"]*"/, '') }
            } else {
                n = t.replace('"@id/', '"@+id/')
            }
            if (n != t) f.setText(n, 'UTF-8')
        }
    }
}
def libResDirs = []
def libPackages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    File dir = new File(target, "aars/${a.groupId}/${a.artifactId}-${a.version}")
    if (!new File(dir, '.unpacked').exists()) {
        dir.deleteDir()
        unzip(a.file, dir)
        sanitizeRes(new File(dir, 'res'))
        new File(dir, '.unpacked').text = a.file.path
    }
    File classes = new File(dir, 'classes.jar')
    if (classes.exists()) { a.file = classes; a.artifactHandler = jarHandler }
    File res = new File(dir, 'res')
    if (a.scope != 'test' && res.isDirectory() && res.list().length > 0) {
        libResDirs << res
        libPackages << DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(dir, 'AndroidManifest.xml')).documentElement.getAttribute('package')
    }
}

// 4. aapt: R for the app, for story.reels.video.downloader (the code's other name for the same resources) and for each library
File manifest = new File(base, 'src/main/AndroidManifest.xml')
File appRes = new File(base, 'src/main/res')
File rDir = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')
rDir.deleteDir()
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path, '-S', appRes.path]
libResDirs.each { cmd += ['-S', it.path] }
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', rDir.path, '-F', apk.path,
        '--extra-packages', (['story.reels.video.downloader'] + libPackages.toList()).join(':')]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
String out = proc.inputStream.text
if (proc.waitFor() != 0) { System.err.println(out); throw new IllegalStateException('aapt failed') }
// Every R holds all the ids: a library's R only has to inherit the app's, which keeps the compiled sources small.
File appR = new File(rDir, "$appPath/R.java")
appR.text = appR.text.replace('public static final class ', 'public static class ')
libPackages.each { String pkg ->
    File r = new File(rDir, "${pkg.replace('.', '/')}/R.java")
    def kinds = (r.text =~ /public static final class (\w+) \{/).collect { it[1] }
    r.text = "package $pkg;\n\npublic final class R {\n" +
            kinds.collect { "    public static final class $it extends ${appPackage}.R.$it {}\n" }.join('') + "}\n"
}
project.addCompileSourceRoot(rDir.path)

// 5. Robolectric reads the binary resources from the apk
File cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_merged_resources=${appRes.absolutePath}
android_merged_assets=${new File(base, 'src/main/assets').absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=$appPackage
"""

// 6. kotlin-android-extensions is built for the embeddable compiler: relocate it for the plain one
File kaeIn = new File(target, 'kae/kae-shaded.jar')
File kaeOut = new File(target, 'kae/kae-unshaded.jar')
if (!kaeOut.exists() || kaeOut.lastModified() < kaeIn.lastModified()) {
    def remapper = new Remapper() {
        @Override String map(String n) { n.startsWith('org/jetbrains/kotlin/com/intellij/') ? n.substring(21) : n }
    }
    new ZipFile(kaeIn).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(kaeOut)).withCloseable { zos ->
            z.entries().each { ZipEntry e ->
                if (e.isDirectory()) return
                byte[] data = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    ClassWriter w = new ClassWriter(0)
                    new ClassReader(data).accept(new ClassRemapper(w, remapper), 0)
                    data = w.toByteArray()
                }
                zos.putNextEntry(new ZipEntry(e.name))
                zos.write(data)
                zos.closeEntry()
            }
        }
    }
}
