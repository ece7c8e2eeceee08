// Runs inside Maven (gmavenplus, phase initialize, after dependency resolution).
// 1. Every resolved .aar dependency: unzip once into target/aar/<g>__<a>__<v>/ and swap the
//    Maven artifact's file for its classes.jar (and mark it "added to classpath"), so kotlinc,
//    kapt, javac and surefire see plain jars. Jars under the AAR's libs/ are appended too.
// 2. aapt (Debian's aapt v1) compiles src/main/res + every AAR's res/ against framework-res.apk:
//    R.java for the app and for each AAR package (--extra-packages) -> target/generated-sources/r,
//    and a binary resource apk for Robolectric -> target/app-resources.ap_.
// 3. Writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.DefaultArtifact
import java.util.zip.ZipFile


// AAR resources are written for aapt2 and compileSdk >= 31; Debian only has aapt v1 and API 29
// framework-res. Copy each AAR's res/ once, rewriting the few constructs aapt v1 rejects.
def aapt1Res(File src, File dst) {
    def stamp = new File(dst, '.sanitized')
    if (stamp.exists()) return dst
    dst.deleteDir()
    src.eachFileRecurse { f ->
        if (f.isDirectory()) return
        def rel = src.toPath().relativize(f.toPath()).toString()
        def out = new File(dst, rel)
        out.parentFile.mkdirs()
        if (rel.startsWith('values') && rel.endsWith('.xml')) {
            def t = f.getText('UTF-8')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            // framework attrs newer than API 29 (framework-res.apk from Debian is Android 10)
            t = t.replaceAll(/\s*<attr name="android:(lStar)"\s*\/>/, '')
            t = t.replaceAll(/(?s)\s*<macro\b.*?<\/macro>/, '')
            t = t.replaceAll(/(?s)\s*<staging-public-group\b.*?<\/staging-public-group>/, '')
            out.setText(t, 'UTF-8')
        } else {
            out.bytes = f.bytes
        }
    }
    stamp.text = 'ok'
    return dst
}

def p = project.properties
def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def manifest = new File(base, p['android.manifest'] ?: 'src/main/AndroidManifest.xml')
def appRes = new File(base, p['android.res'] ?: 'src/main/res')
def appAssets = new File(base, p['android.assets'] ?: 'src/main/assets')
def frameworkRes = p['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk'
def aapt = p['android.aapt'] ?: 'aapt'

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
jarHandler.extension = 'jar'

def libPkgs = new LinkedHashSet<String>()
def libRes = []
def extraArtifacts = []
def appPkg = (manifest.text =~ /package\s*=\s*"([^"]+)"/)[0][1]

project.artifacts.each { a ->
    if (a.file == null || !a.file.name.endsWith('.aar')) return
    def dir = new File(aarRoot, "${a.groupId}__${a.artifactId}__${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != a.file.path + a.file.length()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().each { e ->
                if (e.directory) return
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << z.getInputStream(e) }
            }
        }
        stamp.text = a.file.path + a.file.length()
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { classes = new File(dir, 'empty-classes'); classes.mkdirs() }
    a.file = classes
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '-libs-' + j.name.replace('.jar', ''), a.version, a.scope, 'jar', null, jarHandler)
        x.file = j
        extraArtifacts << x
    }
    def m = new File(dir, 'AndroidManifest.xml')
    if (m.exists()) {
        def mm = (m.text =~ /package\s*=\s*"([^"]+)"/)
        if (mm.find() && mm.group(1) != appPkg) libPkgs << mm.group(1)
    }
    def r = new File(dir, 'res')
    if (r.isDirectory() && r.list().length > 0) libRes << aapt1Res(r, new File(dir, 'res-aapt1'))
}
if (extraArtifacts) {
    def all = new LinkedHashSet(project.artifacts); all.addAll(extraArtifacts); project.artifacts = all
}

def genR = new File(target, 'generated-sources/r')
def apk = new File(target, 'app-resources.ap_')
genR.deleteDir(); genR.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkRes, '-J', genR.path, '-F', apk.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
libRes.each { cmd += ['-S', it.path] }
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
if (libPkgs) cmd += ['--extra-packages', libPkgs.join(':')]
log.info("aapt: ${libRes.size()} AAR res dirs, ${libPkgs.size()} extra R packages")
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
new File(target, 'aapt.log').text = cmd.join(' ') + '\n' + out + err
if (proc.exitValue() != 0) {
    throw new IllegalStateException("aapt failed (${proc.exitValue()}), see target/aapt.log:\n" + err.toString().readLines().take(40).join('\n'))
}
project.addCompileSourceRoot(genR.path)

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_merged_resources'] = appRes.absolutePath
props['android_merged_assets'] = appAssets.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = appPkg
cfg.withWriter { props.store(it, 'written by build/android-prep.groovy') }

// Sources kept out of the build: <build.excludes> in pom.xml lists globs relative to src/main/java.
// When it is set, the compiled tree is a copy of src/main/java without them (target/src-main).
def excludes = (p['build.excludes'] ?: '').split(/[\s,]+/).findAll { it }
if (excludes) {
    def srcMain = new File(base, 'src/main/java')
    def copy = new File(target, 'src-main')
    copy.deleteDir()
    def fs = java.nio.file.FileSystems.default
    def matchers = excludes.collect { fs.getPathMatcher('glob:' + it) }
    srcMain.eachFileRecurse { f ->
        if (f.isDirectory()) return
        def rel = srcMain.toPath().relativize(f.toPath())
        if (matchers.any { it.matches(rel) }) return
        def dst = new File(copy, rel.toString())
        dst.parentFile.mkdirs()
        java.nio.file.Files.copy(f.toPath(), dst.toPath())
    }
    project.compileSourceRoots.remove(srcMain.path)
    project.addCompileSourceRoot(copy.path)
    log.info("build.excludes: ${excludes.size()} patterns, sources from ${copy}")
}
