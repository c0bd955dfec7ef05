/*
 * Builds a fixed family of GLSL ES shader programs, each picked by an integer preset id. The
 * static name lookup supplies the base-class name, the constructor turns on base-class feature
 * flags and registers uniform defaults for that id, and buildSources later fills vertexSource and
 * fragmentSource with the GLSL for the same id. All three switch on the same id, so a new preset
 * needs a matching case in each. Ids outside 1 to 10 take the default name and uniforms; id 0 then
 * has its own sources, while other unlisted ids, and id 10, take the default sources.
 */
package app.shader2;

import app.shader.ShaderProgram;

/**
 * Each instance is bound to one preset for its whole life because presetId is final and set once
 * in the constructor.
 */
public final class PresetShader extends ShaderProgram {
    /**
     * Read by buildSources to pick the source pair, so it must hold the same id the constructor
     * used to set flags and uniforms.
     */
    public final int presetId;

    // Name handed to the base class for each preset.
    private static String nameFor(int presetId) {
        // Ids 1 and 3 return the same name, and every id not listed, including 0 and negatives,
        // returns the default string.
        switch (presetId) {
            case 1:
                return "Simple Blur shader";
            case 2:
                return "Post Blur shader";
            case 3:
                return "Simple Blur shader";
            case 4:
                return "Image shader";
            case 5:
                return "High Bump shader tang 3tu";
            case 6:
                return "High Metal shader";
            case 7:
                return "Light shader";
            case 8:
                return "Simple Light Add shader 3tu";
            case 9:
                return "Simple Light shader";
            case 10:
                return "Specular  shader";
            default:
                return "Metal Shader";
        }
    }

    /**
     * Every case ends in return, so no preset falls through into the next preset's flags or
     * uniforms.
     */
    public PresetShader(int presetId) {
        // The name has to come from a static helper because Java allows no instance access before
        // the super call completes.
        super(nameFor(presetId));
        this.presetId = presetId;
        switch (presetId) {
            case 1:
                // Preset 1 sets no feature flags and registers only focus at 0.0; its sources
                // otherwise use mTransform, vPosition, vTexCoord and sTexture.
                addFloatUniforms(new String[]{"focus"}, new float[]{0.0f});
                return;
            case 2:
                // The preset-2 fragment shader declares sTextureAdd, sTextureDp, fFocus, fLen,
                // fWidth, fHeight, fNear, fFar and iPerspective, none of which is registered here
                // through addFloatUniforms.
                this.useScreenSize = true;
                this.useDepthTexture = true;
                this.useAddTexture = true;
                this.useFocus = true;
                this.useDepthRange = true;
                return;
            case 3:
                // The preset-3 fragment shader divides 1.0 by fHeight to get the texel step, so a
                // zero height would give a non-finite offset.
                this.useScreenSize = true;
                addFloatUniforms(new String[]{"focus"}, new float[]{0.0f});
                return;
            case 4:
                // The white, opaque default leaves the texture unchanged: rgb is multiplied by 1.0
                // and alpha becomes min(1.0, tex.a), which is tex.a.
                addVectorUniforms(new String[]{"color"}, new float[][]{new float[]{1.0f, 1.0f, 1.0f, 1.0f}});
                // The three arrays line up by index, one name, one three-float value and one
                // location slot, so uniformLocations3 is sized to the number of names.
                uniformNames3 = new String[]{"vTranslate"};
                uniformValues3 = new float[][]{new float[]{1.0f, 2.0f, 3.0f}};
                uniformLocations3 = new int[1];
                return;
            case 5:
                // Preset 5 does tangent-space bump lighting; its vertex shader reads vAddCoords
                // and addMult, and its fragment shader reads specFactor and specAmt.
                this.useBumpTexture = true;
                this.useShadow = true;
                this.useModelTransform = true;
                this.useNormalMatrix = true;
                this.useBinormals = true;
                this.useTangents = true;
                this.useNormals = true;
                this.useModelView = true;
                this.useEyePosition = true;
                this.useLightDirection = true;
                this.useAddCoords = true;
                // Names and values pair by array position: addMult 1.0, a specular exponent of 2.0
                // and a specular scale of 0.25.
                addFloatUniforms(new String[]{"addMult", "specFactor", "specAmt"}, new float[]{1.0f, 2.0f, 0.25f});
                return;
            case 6:
                // Preset 6 mixes the base texture with an environment map and replaces
                // green-dominant texels with vColor.
                this.useNormals = true;
                this.useNormalMatrix = true;
                this.useModelTransform = true;
                this.useEyeDirection = true;
                this.useEyePosition = true;
                this.useLightDirection = true;
                this.useEnvironmentTexture = true;
                this.useColor = true;
                // With reflFactor 0.3 the final texture color is 70 percent surface and 30 percent
                // environment sample; 16.0 is the specular exponent and 0.6 its scale.
                addFloatUniforms(new String[]{"reflFactor", "specFactor", "specAmnt"}, new float[]{0.3f, 16.0f, 0.6f});
                return;
            case 7:
                // Preset 7 draws the texture color and alpha unchanged; the vertex shader needs
                // mSimpleTransform and vEyePos besides mTransform.
                this.useEyePosition = true;
                this.useModelTransform = true;
                return;
            case 8:
                // Preset 8 adds a second world-mapped texture and a shadow map on top of
                // point-light diffuse.
                this.useNormals = true;
                this.useShadow = true;
                this.useNormalMatrix = true;
                this.useModelTransform = true;
                this.useLightPosition = true;
                this.useEyePosition = true;
                this.useAddTexture = true;
                // offX and offZ shift object x and z before scaling by addMult; with the defaults
                // a vertex at x=2, z=4 samples the added texture at (2, 4).
                addFloatUniforms(new String[]{"addMult", "offX", "offZ"}, new float[]{1.0f, 0.0f, 0.0f});
                return;
            case 9:
                // Preset 9 is point-light diffuse with a 0.4 floor; its vertex shader declares
                // vAbsPos alongside the position and light uniforms.
                this.useNormals = true;
                this.useNormalMatrix = true;
                this.useModelTransform = true;
                this.useLightPosition = true;
                this.useEyePosition = true;
                this.useAbsolutePosition = true;
                return;
            case 10:
                // buildSources has no case 10, so this preset runs the default sources, which
                // declare exactly the specFactor and specAmnt uniforms registered below.
                this.useNormals = true;
                this.useNormalMatrix = true;
                this.useModelTransform = true;
                this.useEyeDirection = true;
                this.useEyePosition = true;
                this.useLightDirection = true;
                this.useLightPosition = true;
                this.useEnvironmentTexture = true;
                this.useColor = true;
                // With these values a reflection dot of 0.9 gives 0.9^16, about 0.185, times 0.4,
                // about 0.074 added to each channel.
                addFloatUniforms(new String[]{"specFactor", "specAmnt"}, new float[]{16.0f, 0.4f});
                return;
            default:
                // Reached by id 0 and by any id outside 1 to 10; the case-0 sources declare all
                // three uniforms registered here.
                this.useNormals = true;
                this.useNormalMatrix = true;
                this.useEyeDirection = true;
                this.useLightDirection = true;
                // Values are assigned to names by position, so specFactor gets 0.3, specAmnt 16.0
                // and alphaValue 0.6.
                addFloatUniforms(new String[]{"specFactor", "specAmnt", "alphaValue"}, new float[]{0.3f, 16.0f, 0.6f});
                return;
        }
    }

    @Override
    public final void buildSources() {
        switch (this.presetId) {
            case 0:
                // Preset 0 writes alpha as max(specular, alphaValue) and rgb as texColor *
                // alphaValue + specular; with alphaValue 0.6 and no highlight a texel comes out at
                // 60 percent color and 0.6 alpha, and a bright highlight raises alpha toward the
                // specular term.
                this.vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nattribute highp vec2  vTexCoord;uniform highp vec3 vEyeDir;\nattribute highp vec4 vPosition;\nattribute highp vec3 vNormal;\nvarying mediump vec2  TexCoord;varying highp vec3 normal;\nvoid main(void)\n{\n   gl_Position = mTransform * vPosition; \n   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n   normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz);\n\tTexCoord = vTexCoord;}\n";
                this.fragmentSource = "precision mediump float; uniform sampler2D sTexture;uniform highp vec3 vLight;\nuniform highp vec3 vEyeDir;\nvarying mediump vec2 TexCoord;uniform float alphaValue;\nuniform float specFactor;\nuniform float specAmnt;\nvarying highp vec3 normal;\nfloat saturate( float value)\n{\n    return clamp( value, 0.0, 1.0);\n}\nvoid main(void)\n{\n   // Soft diffuse\n\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n   // Standard specular\n   vec3 r=reflect(normalize(vEyeDir),normalize(normal));   float specular = pow(saturate(dot(r, -vLight)), specFactor) * specAmnt;\n   float alpha = max(specular, alphaValue);\n   gl_FragColor = vec4(texColor * alphaValue + specular, alpha);\n}\n";
                return;
            case 1:
                // The vertex shader drops z to 0 and keeps w, so the quad is drawn flat whatever
                // depth its vertices carry.
                this.vertexSource = "uniform mediump mat4 mTransform;                   \nattribute mediump vec2 vTexCoord;   \nvarying mediump vec2 varTexCoord;     \nattribute vec4 vPosition;                  \n                                           \nvoid main()                                 \n{                                           \n   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,vPosition.a);  \n   gl_Position = mTransform * pos;  \n   varTexCoord = vTexCoord;  \n}                                           \n";
                // A bright-pass: the weighted sum of rgb is compared with 0.5, so white (1,1,1)
                // gives 0.3126+0.7152+0.1122 = 1.34 and passes, while pure blue gives 0.1122 and
                // becomes black.
                this.fragmentSource = "precision mediump float;                     \n                                             \nvarying vec2 varTexCoord;                      \nuniform sampler2D sTexture;                   \nuniform float focus;                          \n const float sampleDist0=1.0/32.0;   \n const vec2 samples00 = vec2(-0.326212*sampleDist0, -0.405805*sampleDist0);   \n const vec2 samples01 = vec2( 0.840144*sampleDist0, -0.373580*sampleDist0);   \n const vec2 samples02 = vec2(-0.695914*sampleDist0,  0.457137*sampleDist0);   \n const vec2 samples03 = vec2( 0.203345*sampleDist0,  0.520716*sampleDist0);   \n const vec2 samples04 = vec2( 0.473434*sampleDist0, -0.480026*sampleDist0);   \n const vec2 samples05 = vec2( 0.519456*sampleDist0,  0.767022*sampleDist0);   \n const vec2 samples06 = vec2( 0.185461*sampleDist0, -0.893124*sampleDist0);   \n const vec2 samples07 = vec2( 0.507431*sampleDist0,  0.064425*sampleDist0);   \nvoid main()                                  \n{                                            \n vec2 newCoord;   \n  vec3 col=texture2D( sTexture, varTexCoord ).rgb;  float brightness = dot(col.rgb, vec3(0.3126, 0.7152, 0.1122)); if ( brightness > 0.5)    gl_FragColor = vec4(col , 1.0);\n else   gl_FragColor = vec4(0.0,0.0,0.0 , 1.0);\n}                                            \n";
                return;
            case 2:
                // Same flattening as preset 1, with a #version 100 header and a highp transform.
                this.vertexSource = "#version 100\nuniform highp mat4 mTransform;                   \nattribute mediump vec2 vTexCoord;   \nvarying mediump vec2 varTexCoord;     \nattribute vec4 vPosition;                  \n                                           \nvoid main()                                 \n{                                           \n   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,vPosition.a);  \n   gl_Position = mTransform * pos;  \n   varTexCoord = vTexCoord;  \n}                                           \n";
                // Depth is first turned into a distance: with iPerspective 0 it is near +
                // d*(far-near), otherwise near*far/(far + d*(near-far)), which gives near at d=0
                // and far at d=1. The blend weight is |distance - fFocus| * fLen clamped to 1, so
                // a texel at the focus distance keeps the sharp color and one far from it takes
                // the blurred color.
                this.fragmentSource = "#version 100\nprecision highp float;                     \n                                             \nvarying vec2 varTexCoord;                      \nuniform sampler2D sTexture;                   \nuniform sampler2D sTextureAdd;                   \nuniform sampler2D sTextureDp;                   \nuniform float fFocus;                          \nuniform float fLen;                          \nuniform float fWidth;                   \nuniform float fHeight;                   \nuniform float fNear;                   \nuniform float fFar;                   \nuniform int iPerspective;                   \nvoid main()                                  \n{                                            \n vec2 newCoord;   \n  vec3 blur=texture2D( sTextureAdd, varTexCoord ).rgb;  vec3 col=texture2D( sTexture, varTexCoord ).rgb;  float dep=texture2D( sTextureDp, varTexCoord ).r; if(iPerspective == 0) { dep =  fNear + dep *(fFar - fNear);} else { dep = fNear * fFar / (fFar + dep * (fNear - fFar));}  dep  = (dep - fFocus) * fLen;  if(dep<0.0) dep=-dep;       // close blur   \n  if(dep>1.0) dep=1.0;       // close doesn't blur   \n  gl_FragColor = vec4((col * (1.0 - dep))+ (blur * dep), 1.0);\n}                                            \n";
                return;
            case 3:
                // Unlike presets 1 and 2, w is forced to 1.0 instead of taken from vPosition.
                this.vertexSource = "#version 100\nuniform mediump mat4 mTransform;                   \nattribute highp vec2 vTexCoord;   \nvarying highp vec2 varTexCoord;     \nattribute vec4 vPosition;                  \n                                           \nvoid main()                                 \n{                                           \n   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,1.0);  \n   gl_Position = mTransform * pos;  \n   varTexCoord = vTexCoord;  \n}                                           \n";
                // Nine taps along y only, with symmetric weights 0.227027 +
                // 2*(0.1945946+0.1216216+0.054054+0.016216) = 0.9999994, so overall brightness is
                // kept.
                this.fragmentSource = "#version 100\nprecision highp float;                     \n                                             \nvarying vec2 varTexCoord;                      \nuniform sampler2D sTexture;                   \nuniform float focus;                          \nuniform float fWidth;                   \nuniform float fHeight;                   \nvoid main()\n{\n\tfloat tex_offset = 1.0 / fHeight;//textureSize(sTexture, 0); // gets size of single texel\n\tvec3 result = texture2D(sTexture, varTexCoord).rgb * 0.227027; // current fragment's contribution\n\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(0.0, tex_offset)).rgb * 0.1945946;\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(0.0, tex_offset)).rgb * 0.1945946;\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(0.0, tex_offset * 2.0)).rgb * 0.1216216;\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(0.0, tex_offset * 2.0)).rgb * 0.1216216;\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(0.0, tex_offset * 3.0)).rgb * 0.054054;\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(0.0, tex_offset * 3.0)).rgb * 0.054054;\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(0.0, tex_offset * 4.0)).rgb * 0.016216;\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(0.0, tex_offset * 4.0)).rgb * 0.016216;\tgl_FragColor = vec4(result, 1.0);}";
                return;
            case 4:
                // vTranslate.xy is added to the position before the transform, leaving z and w as
                // given.
                this.vertexSource = "precision mediump float;                     \nuniform highp mat4 mTransform;                   \nuniform vec2 vTranslate;                   \nattribute highp vec2 vTexCoord;   \nvarying mediump vec2 varTexCoord;     \nattribute highp vec4 vPosition;                  \n                                           \nvoid main()                                 \n{                                           \n   vec4 pos = vec4(vPosition.x + vTranslate.x,vPosition.y + vTranslate.y,vPosition.z,vPosition.a);  \n   gl_Position = mTransform * pos;  \n   varTexCoord = vTexCoord;  \n}                                           \n";
                // Color channels multiply the texture while alpha takes the smaller of the tint
                // and texture alpha.
                this.fragmentSource = "precision mediump float;                     \n                                             \nvarying mediump vec2 varTexCoord;                      \nuniform sampler2D sTexture;                   \nuniform mediump vec4 color;                          \nvoid main()                                  \n{                                            \n  vec4 tex=texture2D( sTexture, varTexCoord );  tex.a=min(color.a, tex.a);  tex.r*=color.r;  tex.g*=color.g;  tex.b*=color.b;  gl_FragColor = tex;\n}                                            \n";
                return;
            case 5:
                // The binormal is rebuilt as cross(normal, tangent) instead of read from
                // vBinormal, and light and eye vectors are projected onto that basis. A negative
                // vShadowInfo.w turns shadowing off by sending (-1,-1) and shadAdd 1.0; otherwise
                // world x and z are offset by info.xy and scaled by info.zw, so info (10, 20,
                // 0.01, 0.01) maps x=60, z=70 to (0.5, 0.5).
                this.vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mModelView;\nuniform highp mat4 mSimpleTransform;\nuniform highp vec3 vLight;\nuniform highp vec3 vEyePos;\nuniform highp vec4 vShadowInfo;uniform int vAddCoords;\nuniform highp float addMult;\nattribute highp vec3  vNormal;attribute highp vec3  vTangent;attribute highp vec3  vBinormal;attribute highp vec2  vTexCoord;attribute highp vec4 vPosition;\nvarying mediump vec2 TexCoord;varying mediump vec2 TexCoord1;varying mediump vec2 TexCoord2;varying highp float shadAdd;\nvarying highp vec3 lightDirVec;\nvarying highp vec3 eyeDirVec;\nvarying highp vec3 eyeDir;\nvarying highp vec3 posVec;\nvoid main(void)\n{\n   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n\tmat3 mivt3 = mat3(mITVTransform); \n\tvec3 normal  = normalize(mivt3 * vNormal);\n\tvec3 t  = normalize(mivt3 * vTangent);\n   vec4 position  = (mSimpleTransform * vPosition);\n\tvec3 b = cross(normal, t);//\n\teyeDir = position.xyz - vEyePos;\n\tvec3 v;\n\tv.x = dot (-vLight, t);\n\tv.y = dot (-vLight, b);\n\tv.z = dot (-vLight, normal);\n\tlightDirVec = v;\n   v.x = dot (eyeDir, t);\n   v.y = dot (eyeDir, b);\n   v.z = dot (eyeDir, normal);\n   eyeDirVec = v;\n   vec3 halfVector = normalize(position.xyz + vLight);\n\tv.x = dot (halfVector, t);\n\tv.y = dot (halfVector, b);\n\tv.z = dot (halfVector, normal);\n\tposVec = normalize(v); \n\tif(vShadowInfo.w < 0.0) {\n\t\tTexCoord2 = vec2(-1.0,-1.0);\n\t\t shadAdd =1.0; \n\t} else {\n\t\tTexCoord2 = vec2((position.x-vShadowInfo.x)*vShadowInfo.z, (position.z-vShadowInfo.y)*vShadowInfo.w);\n\t\t shadAdd =0.0; \n   }\n\tTexCoord = vTexCoord;\tif (vAddCoords > 0) {\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;   } else {    \tTexCoord1 = TexCoord;   }    gl_Position = mTransform * vPosition; \n}\n";
                // Bump normals are unpacked from rgb*2-1, diffuse runs from 0.4 to 1.0, and the
                // shadow factor is clamped to 0.5 to 1.0, so full shadow halves brightness; with
                // shadAdd 1.0 a nonnegative shadow sample leaves the factor at 1.0. Both terms are
                // also scaled by the bump texture alpha.
                this.fragmentSource = "precision mediump float; \nuniform sampler2D sTexture;\nuniform sampler2D sTextureBump;\nuniform sampler2D sTextureShadow;\nvarying mediump vec2 TexCoord;\nvarying mediump vec2 TexCoord1;\nvarying mediump vec2 TexCoord2;\nvarying highp float shadAdd;\nvarying highp vec3 lightDirVec;\nvarying highp vec3 eyeDirVec;\nvarying highp vec3 posVec;\nvarying highp vec3 eyeDir;\nuniform mediump float specFactor;\nuniform mediump float specAmt;\nvoid main(void)\n{\n   // Soft diffuse\n\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n\tfloat shadColor;\n         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n         shadColor = min(1.0, shadColor);\n   // Standard specular\n\t\tvec3 bump;\n   vec4 nBTex = texture2D(sTextureBump, TexCoord1).rgba;\n   vec3 nBump = normalize((nBTex.rgb * 2.0) - 1.0);\n\tvec3 nEyeDir = normalize(eyeDirVec);\n\tvec3 nLightDir = normalize(lightDirVec);\n   float lamberArg = clamp(dot(nLightDir, nBump), 0.0,1.0);\n   float locDiffuse = (lamberArg * 0.6) + 0.4; \n\tvec3 reflCoord = reflect(normalize(nEyeDir),nBump); \n\tfloat specular =  pow(clamp(dot(reflCoord, nLightDir), 0.0, 1.0), specFactor)* specAmt;\n    locDiffuse = locDiffuse * shadColor * nBTex.a;\n     specular = specular * shadColor * nBTex.a;\n    gl_FragColor = vec4((locDiffuse * texColor) + specular,1.0);\n}\n";
                return;
            case 6:
                // Normals use w=0, so the translation part of mITVTransform does not shift them;
                // eyePos is the world-space vector from the eye to the vertex.
                this.vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\nattribute highp vec2  vTexCoord;uniform highp vec3 vEyeDir;\nuniform highp vec3 vEyePos;\nattribute highp vec4 vPosition;\nattribute highp vec3 vNormal;\nvarying mediump vec2  TexCoord;varying mediump vec2  TexCoord1;varying highp vec3   eyePos;varying highp vec3 normal;\nvoid main(void)\n{\n   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n   gl_Position = mTransform * vPosition; \n   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n\teyePos = simplePosition.xyz - vEyePos.xyz;\n\tTexCoord = vTexCoord;\n   vec3 r=reflect(normalize(vEyeDir),normal);   TexCoord1=vec2(r.x * 0.5 + 0.5, 1.0 - (r.z * 0.5 + 0.5) ); }\n";
                // The reflection's xz pair is normalized only when it points downward, then mapped
                // to flipped texture space: r.xz (1,0) becomes (0, 0.5). The green excess g -
                // min(r,b) is the chroma key weight, so texel (0.2,0.9,0.1) gets weight 0.8 and
                // ends as 20 percent texture and 80 percent vColor.
                this.fragmentSource = "precision mediump float; uniform sampler2D sTexture;uniform sampler2D sEnvironment;uniform highp vec3 vLight;\nuniform highp vec3 vEyeDir;\nuniform highp vec3 vColor;\nvarying mediump vec2 TexCoord;varying mediump vec2 TexCoord1;varying highp vec3   eyePos;uniform float specFactor;\nuniform float reflFactor;\nuniform float specAmnt;\nvarying highp vec3 normal;\nfloat saturate( float value)\n{\n    return clamp( value, 0.0, 1.0);\n}\n\nvoid main(void)\n{\n   vec3 r=reflect(normalize(eyePos),normalize(normal));   vec2 reflCoord; \n \tif (r.y < 0.0 ) { \t\treflCoord = normalize(r.xz); \t} else { \t\treflCoord = r.xz; \n \t}   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) );    // Soft diffuse\n\t   float diffuse = 0.5 + 0.5 * dot(-vLight, normal);\n\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n   // Standard specular\n\t\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n   \tfloat specular = pow(saturate(dot(r, -vLight)), specFactor);\n\t\tfloat chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n\t\ttexColor.g = texColor.g - chromaKey;\t\ttexColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n\t\ttexColor = (texColor * (1.0 - reflFactor)) + (refl * reflFactor);\n   \tgl_FragColor = vec4((diffuse * texColor)+specular*specAmnt,1.0);\n}\n";
                return;
            case 7:
                // Only transforms the vertex and passes texture coordinates and a normalized eye
                // vector along.
                this.vertexSource = "attribute highp vec4  vPosition;attribute highp vec2  vTexCoord;uniform highp mat4 mSimpleTransform;\nuniform highp mat4   mTransform;uniform highp vec3 vEyePos;\nvarying mediump vec2  TexCoord;varying highp vec3   eyePos;void main(){\tgl_Position = mTransform * vPosition;\tvec3 absPos = (mSimpleTransform * vPosition).xyz;\teyePos = normalize(absPos.xyz - vEyePos.xyz);\n\tTexCoord = vTexCoord;}";
                // Output is the sampled texel, alpha included.
                this.fragmentSource = "precision mediump float; uniform sampler2D sTexture;varying mediump vec2  TexCoord;varying highp vec3   eyePos;\nvoid main(){\tlowp vec4 texColor  = texture2D(sTexture, TexCoord);\tgl_FragColor = vec4(texColor.rgb , texColor.a);}";
                return;
            case 8:
                // Shadow coordinates here come from object-space vPosition x and z, where preset 5
                // uses the transformed position; the light vector runs from the point light to the
                // world position.
                this.vertexSource = "attribute highp vec4  vPosition;\nattribute highp vec3  vNormal;\nattribute highp vec2  vTexCoord;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\nuniform highp vec4 vShadowInfo;uniform highp vec3 vEyePos;\nuniform highp float addMult;\nuniform highp float offX;\nuniform highp float offZ;\nuniform highp mat4   mTransform;\nuniform highp vec3   vLightPos;\nvarying highp vec2  TexCoord;\nvarying highp vec2  TexCoord1;\nvarying mediump vec2  TexCoord2;varying highp float shadAdd;\nvarying highp vec3   eyePos;varying highp vec3   light;varying highp vec3   normal;void main(){\tgl_Position = mTransform * vPosition;   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n\tlight = simplePosition.xyz - vLightPos.xyz; \n\teyePos = simplePosition.xyz - vEyePos.xyz;\n\tTexCoord = vTexCoord;\tTexCoord1 = vec2(vPosition.x + offX, vPosition.z + offZ) * addMult;\tif(vShadowInfo.w < 0.0) {\n\t\tTexCoord2 = vec2(-1.0,-1.0);\n\t\t shadAdd =1.0; \n\t} else {\n\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n\t\tshadAdd = 0.0; \n   }\n}";
                // Diffuse has a 0.4 floor and is halved after adding the two textures, so base 0.6
                // plus added 0.4 under full light gives 0.5 before the shadow factor.
                this.fragmentSource = "precision highp float;uniform sampler2D sTexture;varying highp vec2  TexCoord;varying highp vec2  TexCoord1;varying mediump vec2 TexCoord2;uniform sampler2D sTextureShadow;\nuniform sampler2D sTextureAdd;\nvarying highp float shadAdd;\nvarying highp vec3   eyePos;varying highp vec3   light;varying highp vec3   normal;\nvoid main(){   vec3 lightN = -normalize(light); \n\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\tvec3 texColor1  = (texColor + texture2D(sTextureAdd, TexCoord1).rgb) * (DiffuseLight * 0.5);\tfloat shadColor;\n   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n   shadColor = min(1.0, shadColor);\n\tgl_FragColor = vec4(shadColor * texColor1, 1);}";
                return;
            case 9:
                // Same transforms as preset 8 without the added texture or shadow outputs.
                this.vertexSource = "attribute highp vec4  vPosition;\nattribute highp vec3  vNormal;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\nattribute highp vec2  vTexCoord;\nuniform highp vec3 vEyePos;\nuniform highp vec3 vAbsPos;\nuniform highp mat4   mTransform;\nuniform highp vec3   vLightPos;\nvarying highp vec2  TexCoord;\nvarying mediump vec2  TexCoord2;varying highp vec3   eyePos;varying highp vec3   light;varying highp vec3   normal;void main(){\tgl_Position = mTransform * vPosition;   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n\tlight = simplePosition.xyz - vLightPos.xyz; \n\teyePos = simplePosition.xyz - vEyePos.xyz;\n\tTexCoord = vTexCoord;}";
                // The texture is scaled by diffuse with a 0.4 floor, so a back-facing surface
                // still shows 40 percent of its color.
                this.fragmentSource = "precision highp float;uniform sampler2D sTexture;varying highp vec2  TexCoord;varying mediump vec2  TexCoord2;varying highp vec3   eyePos;varying highp vec3   light;varying highp vec3   normal;\nvoid main(){   vec3 lightN = -normalize(light); \n\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\tfloat shadColor;\n\tgl_FragColor = vec4(texColor * DiffuseLight, 1);}";
                return;
            default:
                // Used by preset 10 and by every unlisted id except 0; eye and light vectors are
                // taken from object-space vPosition while the normal is transformed by
                // mITVTransform.
                this.vertexSource = "uniform highp mat4 mTransform;\nuniform highp mat4 mITVTransform;\nuniform highp mat4 mSimpleTransform;\nattribute mediump vec2  vTexCoord;uniform highp vec3 vEyeDir;\nuniform highp vec3 vEyePos;\nuniform highp vec3 vLightPos;\nattribute highp vec4 vPosition;\nattribute highp vec3 vNormal;\nvarying mediump vec2  TexCoord;varying highp vec3   eyePos;varying highp vec3   eyeDir;varying highp vec3   light;varying highp vec3   normal;void main(void)\n{\n   // Normalize and scale, just because the source\n   // model is not a perfect sphere around origin\n   gl_Position = mTransform * vPosition; \n\teyeDir = vPosition.xyz - vEyePos.xyz;\n\tlight = vPosition.xyz - vLightPos.xyz; \n   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n\teyePos = vPosition.xyz - vEyePos.xyz;\n   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n\tTexCoord = vTexCoord;\n}\n";
                // Diffuse has a 0.5 floor and specular is the clamped reflection-to-light dot
                // raised to specFactor and scaled by specAmnt, then added to every color channel.
                this.fragmentSource = "precision mediump float; uniform sampler2D sTexture;varying mediump vec2 TexCoord;uniform float specFactor;\nuniform float specAmnt;\nvarying highp vec3   eyePos;varying highp vec3   eyeDir;varying highp vec3   light;varying highp vec3 normal;\nfloat saturate( float value)\n{\n    return clamp( value, 0.0, 1.0);\n}\n\nvoid main(void)\n{\n   vec3 lightN = -normalize(light); \n   vec3 nEyePos = normalize(eyePos);\n   vec3 nNormal = normalize(normal);\n   vec3 r=reflect(nEyePos, nNormal);   // Soft diffuse\n\t    float diffuse = max(dot(nNormal, lightN), 0.5);   \tfloat specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n   // Standard specular\n   \tgl_FragColor = vec4(((diffuse * texColor) + specular * specAmnt),1.0);\n}\n";
                return;
        }
    }
}
