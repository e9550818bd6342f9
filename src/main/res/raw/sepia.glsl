// Sepia: the usual sepia colour matrix.
void main(){
vec4 c=texture2D(hl_images[0],hlf_texcoord);
vec3 s=vec3(dot(c.rgb,vec3(0.393,0.769,0.189)),
            dot(c.rgb,vec3(0.349,0.686,0.168)),
            dot(c.rgb,vec3(0.272,0.534,0.131)));
gl_FragColor=vec4(clamp(s,0.0,1.0),c.a);
}
