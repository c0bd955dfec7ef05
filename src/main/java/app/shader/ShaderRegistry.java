/*
 * Creates the renderer's GL shader programs, keeps them in static fields, and compiles and links
 * them on the GPU. initPrograms builds fresh program objects and chooses the shared
 * DefaultShaderProvider cache. compilePrograms then frees the GL objects of the previous batch
 * held in programSet and refills the set with the base programs, with more when Screen.detailLevel
 * is above 2, and with every program in the cache's map. It then builds each program's sources,
 * compiles both shaders, binds attributes, links and reads uniform locations into the program's
 * fields. getProgram looks up a cached program by name under the same lock that compilePrograms
 * takes on that map.
 */
package app.shader;

import app.assets.Screen;
import app.shader2.PresetShader;
import app.shader2.ShaderPreset;
import app.shader2.ShaderVariant;
import net.po.enceladus.core.shaders.programs.DefaultShaderProvider;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class ShaderRegistry {

    /**
     * Holds the programs compiled by the last compilePrograms call; the next call deletes their GL
     * objects before clearing and refilling it. HashSet keeps one entry for objects that are equal
     * by equals/hashCode.
     */
    public static HashSet programSet = new HashSet();

    public static PresetShader textureProgram;
    public static ShaderPreset unlitProgram;
    public static ShaderVariant lightProgram;
    public static ShaderVariant glowProgram;
    public static ShaderProgram defaultProgram;
    public static ShaderPreset ambientProgram;
    public static PresetShader selectedProgram;
    public static ShaderPreset shadowProgram;
    public static PresetShader skyProgram;
    public static PresetShader bloomProgram;
    public static PresetShader normalProgram;
    public static ShaderPreset colorProgram;
    public static ShaderVariant bumpProgram;
    public static ShaderVariant depthProgram;
    public static ShaderPreset blurProgram;
    public static ShaderPreset flatProgram;
    public static PresetShader spriteProgram;
    public static PresetShader maskProgram;
    public static ShaderPreset fogProgram;
    /**
     * Set to selectedProgram by each compilePrograms call.
     */
    public static ShaderProgram activeProgram;
    public static PresetShader dissolveProgram;
    public static ShaderVariant mirrorProgram;
    public static ShaderVariant outlineProgram;
    public static ShaderVariant cameraProgram;
    public static ShaderPreset particleProgram;
    public static ShaderPreset lineProgram;
    public static ShaderVariant overlayProgram;
    public static ShaderVariant tintProgram;
    public static ShaderPreset shadowMapProgram;
    public static ShaderVariant reflectionProgram;
    /**
     * Set by initPrograms; compilePrograms falls back to a DefaultShaderProvider when this is still
     * null.
     */
    public static DefaultShaderProvider cache;

    /**
     * Requires cache to be set by initPrograms or compilePrograms first, because the lock is taken
     * on cache.programs. A name not in the map gives whatever the map's get returns for a missing
     * key.
     */
    public static ShaderProgram getProgram(String name){
        DefaultShaderProvider programCache = cache;
        synchronized (programCache.programs) {
            return programCache.programs.get(name);
        }
    }

    /**
     * A null argument falls back to a DefaultShaderProvider. Each call replaces every static program
     * with a new object but does not compile anything, so compilePrograms has to run afterwards
     * before any program can be used.
     */
    public static void initPrograms(DefaultShaderProvider c) {
        if (c == null) {
            c = new DefaultShaderProvider();
        }
        cache = c;

        // The previous objects are still in programSet, so the next compilePrograms finds them and
        // deletes their GL shaders and programs before it adds these replacements.
        flatProgram = new ShaderPreset(1);
        defaultProgram = new ShaderProgram("default");
        colorProgram = new ShaderPreset(8);
        unlitProgram = new ShaderPreset(0);
        lightProgram = new ShaderVariant(3);
        textureProgram = new PresetShader(4);
        shadowMapProgram = new ShaderPreset(4);
        cameraProgram = new ShaderVariant(7);
        outlineProgram = new ShaderVariant(1);
        skyProgram = new PresetShader(7);
        fogProgram = new ShaderPreset(11);
        particleProgram = new ShaderPreset(5);
        mirrorProgram = new ShaderVariant(5);
        dissolveProgram = new PresetShader(6);
        glowProgram = new ShaderVariant(8);
        selectedProgram = new PresetShader(9);
        ambientProgram = new ShaderPreset(7);
        bumpProgram = new ShaderVariant(6);
        depthProgram = new ShaderVariant(4);
        bloomProgram  = new PresetShader(5);
        shadowProgram = new ShaderPreset(6);
        normalProgram = new PresetShader(8);
        blurProgram = new ShaderPreset(9);
        maskProgram = new PresetShader(0);
        overlayProgram = new ShaderVariant(0);
        tintProgram = new ShaderVariant(10);
        lineProgram = new ShaderPreset(10);
        spriteProgram = new PresetShader(10);
        reflectionProgram = new ShaderVariant(9);
    }

    /**
     * Must run on a thread with a current GL context, after initPrograms, because every program
     * field is dereferenced through the set and the GLES20 calls act on the current context. Any
     * compile, create or link failure throws, so programs later in the iteration stay uncompiled.
     */
    public final void compilePrograms() {
        HashSet programs = programSet;
        Iterator iterator = programs.iterator();
        HashSet hashSet;
        while (true) {

            if (iterator.hasNext()) {
                ShaderProgram shaderProgram = (ShaderProgram) iterator.next();
                ShaderProgram shaderProgram2;
                if (shaderProgram != null) {
                    shaderProgram2 = shaderProgram;
                    // A programId of -1 marks an object with no GL program, so there is nothing to
                    // delete and it is skipped.
                    if (shaderProgram.programId != -1) {
                        GLES20.glDeleteShader(shaderProgram2.vertexShader);
                        GLES20.glDeleteShader(shaderProgram2.fragmentShader);
                        GLES20.glDeleteProgram(shaderProgram2.programId);
                    } else {
                        continue;
                    }
                } else
                    continue;
            } else {
                // The loop only leaves through this branch, once every old entry has been visited,
                // so the set is cleared only after all old GL objects are freed.
                hashSet = programSet;
                hashSet.clear();
                programSet.add(defaultProgram);
                break;
            }
        }
        // The base programs are added whatever the detail level; adding an object already in the
        // set leaves the set unchanged.
        programSet.add(colorProgram);
        programSet.add(flatProgram);
        programSet.add(unlitProgram);
        programSet.add(lightProgram);
        programSet.add(textureProgram);
        programSet.add(cameraProgram);
        programSet.add(outlineProgram);
        programSet.add(skyProgram);
        programSet.add(fogProgram);
        programSet.add(ambientProgram);
        programSet.add(selectedProgram);
        programSet.add(dissolveProgram);
        programSet.add(glowProgram);
        programSet.add(particleProgram);
        programSet.add(mirrorProgram);
        programSet.add(shadowMapProgram);
        programSet.add(maskProgram);
        programSet.add(overlayProgram);
        programSet.add(tintProgram);
        programSet.add(lineProgram);


        activeProgram = selectedProgram;
        // Only detail levels of 3 and above add these eight programs. At level 2 they are never
        // compiled, and their location fields keep whatever values they had.
        if (Screen.detailLevel > 2) {
            programSet.add(bumpProgram);
            programSet.add(blurProgram);
            programSet.add(shadowProgram);
            programSet.add(normalProgram);
            programSet.add(depthProgram);
            programSet.add(bloomProgram);
            programSet.add(spriteProgram);
            programSet.add(reflectionProgram);
        }
        // Covers a compilePrograms call made while cache is still null, so the map below always
        // exists.
        if (cache == null) {

            cache = new DefaultShaderProvider();
        }
        DefaultShaderProvider programCache = cache;
        Collection<ShaderProgram> collection;
        // The map is locked while its values are read, which matches the lock in getProgram. This
        // merges cached programs into the same compile pass.
        synchronized (programCache.programs) {
            collection = programCache.programs.values();
        }
        programSet.addAll(collection);
        Iterator it = programSet.iterator();
        while (it.hasNext()) {
            ShaderProgram program = (ShaderProgram) it.next();
            if (program == null) {
                continue;
            }

            // status[0] holds the single int that each glGet*iv call writes.
            int[] status = new int[1];
            // className is only used to name the failing program in the exception messages below.
            program.className = program.getClass().getName();
            // The sources are built here, after every subclass field they depend on is set.
            program.buildSources();
            // The handle is stored on the program right away so the failure paths below can delete
            // it through program.vertexShader.
            int vertShader = GLES20.glCreateShader(35633);
            program.vertexShader = vertShader;
            GLES20.glShaderSource(vertShader, program.vertexSource);
            GLES20.glCompileShader(program.vertexShader);
            GLES20.glGetShaderiv(program.vertexShader, 35713, status, 0);
            // A zero compile status aborts the pass. The info log is fetched only when its
            // reported length exceeds 1, because a GL log length counts the terminating null, so a
            // length of 1 means an empty log.
            if (status[0] == 0) {
                String logInfo = "";
                GLES20.glGetShaderiv(program.vertexShader, 35716, status, 0);
                if (status[0] > 1 ){
                    logInfo = GLES20.glGetShaderInfoLog(program.vertexShader);
                    Log.d("GL2", "shader info: " + logInfo);
                }
                // The failed shader is deleted and the field zeroed so the program keeps no handle
                // to a freed shader object.
                GLES20.glDeleteShader(program.vertexShader);
                program.vertexShader = 0;
                throw new RuntimeException("creating the v shader didn't work: " +program.className+" - "+logInfo);
            }


            int fragShader = program.fragmentShader = GLES20.glCreateShader(35632);
            GLES20.glShaderSource(fragShader, program.fragmentSource);
            GLES20.glCompileShader(program.fragmentShader);
            GLES20.glGetShaderiv(program.fragmentShader, 35713, status, 0);
            if (status[0] == 0) {
                String logInfo = "";
                GLES20.glGetShaderiv(program.fragmentShader, 35716, status, 0);
                if (status[0] > 1 ){
                    logInfo = GLES20.glGetShaderInfoLog(program.fragmentShader);
                    Log.d("GL2", "shader info: " + logInfo);
                }
                // Both shaders are released here because the vertex shader compiled successfully
                // and would otherwise stay allocated after the exception.
                GLES20.glDeleteShader(program.vertexShader);
                GLES20.glDeleteShader(program.fragmentShader);
                program.vertexShader = 0;
                program.fragmentShader = 0;
                throw new RuntimeException("creating the f shader didn't work: " +program.className+" - "+logInfo);
            }


            int glProgram = GLES20.glCreateProgram();
            // glCreateProgram returns 0 when it cannot create a program object. Nothing is
            // attached in that case and the pass ends with an exception.
            if (glProgram == 0) {
                GLES20.glGetProgramiv(glProgram, GLES20.GL_INFO_LOG_LENGTH, status, 0);
                if (status[0] > 1) {
                    Log.d("GL2", "couldn't link program: " + GLES20.glGetProgramInfoLog(glProgram));
                }

                String logInfo = GLES20.glGetProgramInfoLog(glProgram);
                if (logInfo == null || logInfo.length() <= 0) {
                    logInfo = "";
                }
                throw new RuntimeException("Creating program didn't work (C): " +program.className+" - "+logInfo );
            } else {

                // Attribute bindings take effect only at the next link, so they are made here,
                // before glLinkProgram. Positions always use slot 0, and texture coordinates,
                // normals and tangents use the fixed slots 1, 3 and 4 when their flags are set.
                GLES20.glAttachShader(glProgram, program.vertexShader);
                GLES20.glAttachShader(glProgram, program.fragmentShader);
                // programId is set before linking, so a program whose link fails still carries
                // this id and is picked up by the deletion step of the next compilePrograms.
                program.programId = glProgram;
                GLES20.glBindAttribLocation(glProgram, 0, "vPosition");
                program.positionLoc = 0;
                if (program.useTexCoords) {
                    GLES20.glBindAttribLocation(glProgram, 1, "vTexCoord");
                    program.texCoordLoc = 1;
                }

                if (program.useNormals) {
                    GLES20.glBindAttribLocation(glProgram, 3, "vNormal");
                    program.normalLoc = 3;
                }

                if (program.useTangents) {
                    GLES20.glBindAttribLocation(glProgram, 4, "vTangent");
                    program.tangentLoc = 4;
                }

                // Binormals have no fixed slot; their location comes from GL and is queried again
                // after linking.
                if (program.useBinormals) {
                    program.binormalLoc = GLES20.glGetAttribLocation(glProgram, "vBinormal");
                }
            }
            int glProgram2 = glProgram;
            GLES20.glLinkProgram(glProgram);
            GLES20.glLinkProgram(glProgram2);
            GLES20.glGetProgramiv(glProgram2, 35714, status, 0);
            // A zero link status throws, and the message carries both the program info log and the
            // current glGetError code.
            if (status[0] == 0) {
                GLES20.glGetProgramiv(glProgram2, 35716, status, 0);
                if (status[0] > 1) {
                    Log.d("GL2", "couldn't link program: " + GLES20.glGetProgramInfoLog(glProgram2));
                }
                String logInfo = GLES20.glGetProgramInfoLog(glProgram2);
                int log = GLES20.glGetError();
                if (logInfo == null || logInfo.length() <= 0) {
                    logInfo = "";
                }
                throw new RuntimeException("Creating program didn't work (L): " + program.className + " - " + logInfo + " - " + log);
            } else {
                // Uniform locations are only valid after a successful link. GL returns -1 for a
                // name the linked program does not use, so a location field set to -1 means that
                // uniform is absent.
                program.transformLoc = GLES20.glGetUniformLocation(glProgram2, "mTransform");
                if (program.useBinormals) {
                    program.binormalLoc = GLES20.glGetAttribLocation(glProgram2, "vBinormal");
                }
                // Width and height locations are looked up only for programs that request the
                // screen size; otherwise these fields are left as they were.
                if (program.useScreenSize) {
                    program.heightLoc = GLES20.glGetUniformLocation(glProgram2, "fHeight");
                    program.widthLoc = GLES20.glGetUniformLocation(glProgram2, "fWidth");
                }
                GLES20.glGetUniformLocation(glProgram2, "iTextCoord1");
                GLES20.glGetUniformLocation(glProgram2, "iTextCoord2");
                GLES20.glGetUniformLocation(glProgram2, "iTextCoord3");
                GLES20.glGetUniformLocation(glProgram2, "iTextCoord4");
                program.textureLoc = GLES20.glGetUniformLocation(glProgram2, "sTexture");
                if (program.useLightDirection) {
                    program.lightLoc = GLES20.glGetUniformLocation(glProgram2, "vLight");
                }
                if (program.useLightPosition) {
                    program.lightPosLoc = GLES20.glGetUniformLocation(glProgram2, "vLightPos");
                }
                if (program.useEyeDirection) {
                    program.eyeDirLoc = GLES20.glGetUniformLocation(glProgram2, "vEyeDir");
                }
                if (program.useEyePosition) {
                    program.eyePosLoc = GLES20.glGetUniformLocation(glProgram2, "vEyePos");
                }
                if (program.useAbsolutePosition) {
                    program.absPosLoc = GLES20.glGetUniformLocation(glProgram2, "vAbsPos");
                }
                if (program.useAddCoords) {
                    program.addCoordsLoc = GLES20.glGetUniformLocation(glProgram2, "vAddCoords");
                }
                if (program.useColor) {
                    program.colorLoc = GLES20.glGetUniformLocation(glProgram2, "vColor");
                }
                // A depth texture brings its near and far plane uniforms with it, so the three
                // lookups share one flag.
                if (program.useDepthTexture) {
                    program.textureDpLoc = GLES20.glGetUniformLocation(glProgram2, "sTextureDp");
                    program.nearLoc = GLES20.glGetUniformLocation(glProgram2, "fNear");
                    program.farLoc = GLES20.glGetUniformLocation(glProgram2, "fFar");
                }
                if (program.useFocus) {
                    program.focusLoc = GLES20.glGetUniformLocation(glProgram2, "fFocus");
                    program.lenLoc = GLES20.glGetUniformLocation(glProgram2, "fLen");
                }
                if (program.useDepthRange) {
                    program.perspectiveLoc = GLES20.glGetUniformLocation(glProgram2, "iPerspective");
                }
                if (program.useAddTexture) {
                    program.textureAddLoc = GLES20.glGetUniformLocation(glProgram2, "sTextureAdd");
                }
                if (program.useShadow) {
                    program.textureShadowLoc = GLES20.glGetUniformLocation(glProgram2, "sTextureShadow");
                    program.shadowInfoLoc = GLES20.glGetUniformLocation(glProgram2, "vShadowInfo");
                }
                if (program.useBumpTexture) {
                    program.textureBumpLoc = GLES20.glGetUniformLocation(glProgram2, "sTextureBump");
                }
                if (program.useMultTexture) {
                    program.textureMultLoc = GLES20.glGetUniformLocation(glProgram2, "sTextureMult");
                }
                if (program.useEnvironmentTexture) {
                    program.environmentLoc = GLES20.glGetUniformLocation(glProgram2, "sEnvironment");
                }
                if (program.useTimer) {
                    program.timer1Loc = GLES20.glGetUniformLocation(glProgram2, "fTimer1");
                }
                if (program.useEnvironmentTexture) {
                    GLES20.glGetUniformLocation(glProgram2, "fTimer2");
                }
                if (program.useNormalMatrix) {
                    program.itvTransformLoc = GLES20.glGetUniformLocation(glProgram2, "mITVTransform");
                }
                if (program.useModelView) {
                    program.modelViewLoc = GLES20.glGetUniformLocation(glProgram2, "mModelView");
                }
                if (program.useModelTransform) {
                    program.simpleTransformLoc = GLES20.glGetUniformLocation(glProgram2, "mSimpleTransform");
                }

                // Each uniformNamesN array pairs by index with uniformLocationsN, which must be at
                // least as long, or the assignment throws. With names {"a","b"}, locations[0] and
                // locations[1] receive the locations of "a" and "b".
                for (int i = 0; i < program.uniformNames1.length; i++) {
                    program.uniformLocations1[i] = GLES20.glGetUniformLocation(glProgram2, program.uniformNames1[i]);
                }
                for (int i = 0; i < program.uniformNames2.length; i++) {
                    program.uniformLocations2[i] = GLES20.glGetUniformLocation(glProgram2, program.uniformNames2[i]);
                }
                for (int i = 0; i < program.uniformNames3.length; i++) {
                    program.uniformLocations3[i] = GLES20.glGetUniformLocation(glProgram2, program.uniformNames3[i]);
                }
                for (int i = 0; i < program.uniformNames4.length; i++) {
                    program.uniformLocations4[i] = GLES20.glGetUniformLocation(glProgram2, program.uniformNames4[i]);
                }
                for (int i = 0; i < program.uniformNames5.length; i++) {
                    program.uniformLocations5[i] = GLES20.glGetUniformLocation(glProgram2, program.uniformNames5[i]);
                }
                for (int i = 0; i < program.uniformNames6.length; i++) {
                    program.uniformLocations6[i] = GLES20.glGetUniformLocation(glProgram2, program.uniformNames6[i]);
                }
                for (int i = 0; i < program.uniformNames7.length; i++) {
                    program.uniformLocations7[i] = GLES20.glGetUniformLocation(glProgram2, program.uniformNames7[i]);
                }
                // A successful link can still leave a non-empty info log, for example with driver
                // warnings, so it is printed instead of being dropped.
                String logInfo = GLES20.glGetProgramInfoLog(glProgram2);
                if (logInfo != null && logInfo.length() > 0) {
                    System.out.println(logInfo);
                }
            }
        }
    }

}
